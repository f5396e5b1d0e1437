/*
 * Each batch from newBatch keeps its own operations and results and uses the controller registered
 * for the normal type. Running it first asks every operation's method for its request and sends
 * all the requests through send. It then walks the reply array by index through readResult and
 * createApiResponse into each method's getResponse, storing each result under its operation's
 * name. All operations must be added before run, and getResult has something to return only after
 * run. Results already stored stay when a later operation throws.
 */
package com.facebook.http.protocol;

import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.http.apache.entity.mime.FormBodyPart;
import com.facebook.http.apache.entity.mime.MultipartEntity;
import com.facebook.http.apache.entity.mime.content.StringBody;
import com.facebook.http.common.FbHttpRequestProcessor;
import com.facebook.http.config.PlatformAppHttpConfig;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;

/**
 * Sends a batch of API methods in one POST to the server that the HTTP config names: the
 * methods go as a JSON array in the "batch" part, with the viewer's access token and the
 * profiling flags that are on. The server answers with an array that holds, for each method in
 * order, its {code, headers, body}, or null where the method did not run because the one it
 * depends on failed. A batch of one method runs it as a single method.
 * <p>
 * The constructor takes what MethodBatcherImplAutoProvider hands it; the production and bootstrap
 * configs, the logged-in user id and the sandbox flag are not used here.
 */
public class MethodBatcherImpl implements MethodBatcher {
  /**
   * The providers are read on each send, so the base URL, token and flags are the ones current
   * when the batch runs, not when it was made.
   */
  private final Provider<PlatformAppHttpConfig> mHttpConfigProvider;
  private final FbHttpRequestProcessor mFbHttpRequestProcessor;
  private final Provider<ViewerContext> mViewerContextProvider;
  private final Provider<Boolean> mIsPhpProfilingEnabledProvider;
  private final Provider<Boolean> mIsTeakProfilingEnabledProvider;
  private final Provider<Boolean> mIsWirehogProfilingEnabledProvider;
  /**
   * Runs each operation on its own when a batch holds fewer than two.
   */
  private final SingleMethodRunner mSingleMethodRunner;
  private final JsonFactory mJsonFactory;
  private final ObjectMapper mObjectMapper;
  private final ApiResponseChecker mApiResponseChecker;
  private final ApiRequestUtils mApiRequestUtils;
  private final BatchControllerRegistry mBatchControllerRegistry;

  @Inject
  public MethodBatcherImpl(
      Provider<PlatformAppHttpConfig> httpConfigProvider,
      PlatformAppHttpConfig productionHttpConfig,
      PlatformAppHttpConfig bootstrapHttpConfig,
      FbHttpRequestProcessor fbHttpRequestProcessor,
      Provider<String> loggedInUserIdProvider,
      Provider<ViewerContext> viewerContextProvider,
      Provider<Boolean> isPhpProfilingEnabledProvider,
      Provider<Boolean> isTeakProfilingEnabledProvider,
      Provider<Boolean> isWirehogProfilingEnabledProvider,
      Provider<Boolean> isRedirectToSandboxEnabledProvider,
      SingleMethodRunner singleMethodRunner,
      JsonFactory jsonFactory,
      ObjectMapper objectMapper,
      ApiResponseChecker apiResponseChecker,
      ApiRequestUtils apiRequestUtils,
      BatchControllerRegistry batchControllerRegistry) {
    mHttpConfigProvider = httpConfigProvider;
    mFbHttpRequestProcessor = fbHttpRequestProcessor;
    mViewerContextProvider = viewerContextProvider;
    mIsPhpProfilingEnabledProvider = isPhpProfilingEnabledProvider;
    mIsTeakProfilingEnabledProvider = isTeakProfilingEnabledProvider;
    mIsWirehogProfilingEnabledProvider = isWirehogProfilingEnabledProvider;
    mSingleMethodRunner = singleMethodRunner;
    mJsonFactory = jsonFactory;
    mObjectMapper = objectMapper;
    mApiResponseChecker = apiResponseChecker;
    mApiRequestUtils = apiRequestUtils;
    mBatchControllerRegistry = batchControllerRegistry;
  }

  @Override
  public ApiMethodRunner.Batch newBatch() {
    // Every batch starts empty, with the normal-type controller, which sees the entity before it
    // is sent and the reply as it is read.
    return new BatchImpl(
        mBatchControllerRegistry.getBatchControllerForType(ApiMethodRunner.Batch.Type.NORMAL));
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private class BatchImpl implements ApiMethodRunner.Batch {
    private final BatchOperation.BatchController mBatchController;
    // Kept in insertion order, which is also the order of the entries in the batch and of the
    // reply array.
    private final List<BatchOperation> mOperations = Lists.newArrayList();
    // Keyed by operation name. A null name is a valid HashMap key, and a later operation with the
    // same name replaces the earlier result.
    private final Map<String, Object> mResults = Maps.newHashMap();

    BatchImpl(BatchOperation.BatchController batchController) {
      mBatchController = batchController;
    }

    @Override
    public void addOperation(BatchOperation<?, ?> operation) {
      mOperations.add(operation);
    }

    @Override
    public void run(String name) throws Exception {
      run(name, null);
    }

    @Override
    public void run(String name, @Nullable ApiMethodRunnerParams params) throws Exception {
      // A null params becomes an empty one for the batch send only; the single-method path below
      // gets params exactly as it was passed.
      ApiMethodRunnerParams runnerParams = params != null ? params : new ApiMethodRunnerParams();
      List<ApiRequest> requests = Lists.newArrayList();
      JsonNode replies = null;
      // With one operation, or none, nothing is sent here: replies stays null and each operation
      // runs through the single method runner. With none, the loop below does nothing.
      if (mOperations.size() > 1) {
        for (BatchOperation operation : mOperations) {
          // All requests are built before anything is sent, so an exception from any getRequest
          // aborts the run without an HTTP call.
          requests.add(operation.getApiMethod().getRequest(operation.getParams()));
        }
        replies = send(name, requests, runnerParams);
      }
      // Index i ties the operation, its request and its reply entry together, because send wrote
      // the entries in this same order.
      for (int i = 0; i < mOperations.size(); i++) {
        BatchOperation operation = mOperations.get(i);
        BatchOperation.OnCompletionListener listener = operation.getOnCompletionListener();
        try {
          // replies picks the path: null means the single method runner, otherwise the batch reply
          // entry at the same index.
          Object result = replies == null
              ? mSingleMethodRunner.run(operation.getApiMethod(), operation.getParams(), params)
              : readResult(operation, requests.get(i), replies.get(i));
          // The result is stored before the listener is told. If the listener throws, the catch
          // below also reports that exception to the same listener as a failure.
          mResults.put(operation.getName(), result);
          if (listener != null) {
            listener.onBatchOperationCompleted(result);
          }
        } catch (Exception e) {
          // Unwrapping undoes the IOException wrapping that ApiResponseChecker puts around an
          // ApiException, so the instanceof test sees the ApiException itself.
          Exception failure = IOExecutionExceptionWrapper.unwrap(e);
          if (listener != null) {
            listener.onBatchOperationFailure(failure);
          }
          // The loop goes on to the next operation only after an ApiException from an operation
          // that opts out. Anything else stops the run, and later operations are never read or
          // reported.
          if (!(failure instanceof ApiException) || !operation.doesApiExceptionNotFailBatch()) {
            throw failure;
          }
        }
      }
    }

    @Override
    @Nullable
    public Object getResult(String operationName) {
      // Returns null both for an unknown name and for an operation whose result was null or that
      // failed without failing the batch.
      return mResults.get(operationName);
    }

    private JsonNode send(
        String name, List<ApiRequest> requests, ApiMethodRunnerParams runnerParams)
        throws Exception {
      // createBatchEntry puts each request's params in its relative URL for a GET and in its body
      // otherwise. The access token is not in the entries; it is added once below.
      ArrayNode batch = mObjectMapper.createArrayNode();
      for (int i = 0; i < mOperations.size(); i++) {
        batch.add(mApiRequestUtils.createBatchEntry(mOperations.get(i), requests.get(i)));
      }
      // Throws AuthTokenNullException before the entity is built if there is no viewer or no
      // token, so nothing is sent.
      NameValuePair accessToken =
          mApiRequestUtils.getAccessTokenParam(mViewerContextProvider.get());
      MultipartEntity entity = new MultipartEntity();
      addPart(entity, "batch", batch.toString());
      addPart(entity, accessToken.getName(), accessToken.getValue());
      addFlag(entity, "php_profiling", mIsPhpProfilingEnabledProvider);
      addFlag(entity, "teak_profiling", mIsTeakProfilingEnabledProvider);
      addFlag(entity, "wirehog_profiling", mIsWirehogProfilingEnabledProvider);
      // The controller sees the complete entity, with all its parts, just before it is attached to
      // the post.
      mBatchController.processHttpEntity(entity);
      // Posted to the base URL itself, since each entry carries its own relative URL.
      HttpPost post = new HttpPost(mHttpConfigProvider.get().getBaseUrl());
      post.setEntity(entity);
      try {
        return mFbHttpRequestProcessor.execute(MethodRunnerUtil.createFbHttpRequest(
            name, post, FallbackBehavior.NONE, new BatchResponseHandler(), runnerParams));
      } catch (IOException e) {
        // The response handler runs inside execute, so an ApiException it throws arrives wrapped
        // in an IOException; unwrapping hands the caller the ApiException itself.
        throw IOExecutionExceptionWrapper.unwrap(e);
      }
    }

    private Object readResult(BatchOperation operation, ApiRequest request,
        @Nullable JsonNode reply) throws Exception {
      // A null entry, or an index past the end of the array (where Jackson's get returns null), is
      // handed to the controller as NullNode.
      BatchOperation.ProcessedBatchResponse response = mBatchController.handleResponse(
          operation, reply != null ? reply : NullNode.getInstance(), mApiResponseChecker);
      if (response == BatchOperation.ProcessedBatchResponse.NULL_RESPONSE) {
        // The exception carries the operation's name, so the caller can tell which method the
        // server did not run.
        throw new BatchMethodNotExecutedException(operation.getName());
      }
      ApiResponse apiResponse = createApiResponse(request, response);
      try {
        return operation.getApiMethod().getResponse(operation.getParams(), apiResponse);
      } finally {
        // Closed in finally, so the parser of a JSONPARSER reply is released even when getResponse
        // throws. For JSON and STRING replies, close does nothing.
        apiResponse.close();
      }
    }

    private ApiResponse createApiResponse(
        ApiRequest request, BatchOperation.ProcessedBatchResponse response) throws IOException {
      // A JSON request gets the body parsed into a tree at once. A JSONPARSER request gets a
      // parser over the same body, with the object mapper as its codec so it can read trees.
      // STRING reaches the default case and gets the body as text.
      switch (request.getExpectedResponseType()) {
        case JSONPARSER:
          JsonParser jp = mJsonFactory.createJsonParser(response.getBody());
          jp.setCodec(mObjectMapper);
          return new ApiResponse(response.getStatusCode(), response.getHeaders(), jp,
              mApiResponseChecker, request.getClientData());
        case JSON:
          return new ApiResponse(response.getStatusCode(), response.getHeaders(),
              mObjectMapper.readTree(response.getBody()), mApiResponseChecker,
              request.getClientData());
        default:
          return new ApiResponse(response.getStatusCode(), response.getHeaders(),
              response.getBody(), mApiResponseChecker, request.getClientData());
      }
    }

    /**
     * Reads the reply's array, once the batch controller has found no error in the reply.
     */
    private class BatchResponseHandler implements ResponseHandler<JsonNode> {
      @Override
      public JsonNode handleResponse(HttpResponse response) throws IOException {
        // The status is checked first, and the body is read only for an error status, so a good
        // reply's stream is left whole for the parser below.
        mApiResponseChecker.throwIfApiError(response);
        JsonParser jp = mJsonFactory.createJsonParser(response.getEntity().getContent());
        // Moves the parser onto the reply's first token before the controller and readTree read
        // from it.
        jp.nextToken();
        mBatchController.checkError(mApiResponseChecker, mObjectMapper, jp);
        return mObjectMapper.readTree(jp);
      }
    }
  }

  private static void addPart(MultipartEntity entity, String name, String value)
      throws UnsupportedEncodingException {
    // Every part is text in UTF-8, including the JSON batch and the token.
    entity.addPart(new FormBodyPart(name, new StringBody(value, Charsets.UTF_8)));
  }

  private static void addFlag(MultipartEntity entity, String name, Provider<Boolean> flag)
      throws UnsupportedEncodingException {
    // Boolean.TRUE.equals treats a null from the provider as off. An enabled flag is sent with the
    // value "1", and a disabled one is left out.
    if (Boolean.TRUE.equals(flag.get())) {
      addPart(entity, name, "1");
    }
  }
}
