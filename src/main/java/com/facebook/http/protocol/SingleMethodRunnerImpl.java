/*
 * Sends one API method to the server as an HTTP request of its own and returns the method's parsed
 * result. run asks the method for an ApiRequest built from the input. It turns that into an HTTP
 * request using the config and viewer context, both fetched from their providers at call time. It
 * attaches an ApiResponseHandler with no fallback and executes the request through the shared
 * request processor.
 */
package com.facebook.http.protocol;

import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.http.common.FbHttpRequest;
import com.facebook.http.common.FbHttpRequestProcessor;
import com.facebook.http.config.PlatformAppHttpConfig;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Runs one API method as a request of its own, with the viewer's access token, to the server
 * that the HTTP config names. An error the server reports is thrown as an {@link ApiException}.
 */
public class SingleMethodRunnerImpl implements SingleMethodRunner {
  /**
   * The config and the viewer context are held as providers and read on each run, so every call
   * uses the values current at that moment, not those present at construction.
   */
  private final Provider<PlatformAppHttpConfig> mHttpConfigProvider;
  private final FbHttpRequestProcessor mFbHttpRequestProcessor;
  private final Provider<ViewerContext> mViewerContextProvider;
  private final JsonFactory mJsonFactory;
  private final ObjectMapper mObjectMapper;
  private final ApiResponseChecker mApiResponseChecker;
  private final ApiRequestUtils mApiRequestUtils;

  @Inject
  public SingleMethodRunnerImpl(
      Provider<PlatformAppHttpConfig> httpConfigProvider,
      FbHttpRequestProcessor fbHttpRequestProcessor,
      Provider<ViewerContext> viewerContextProvider,
      JsonFactory jsonFactory,
      ObjectMapper objectMapper,
      ApiResponseChecker apiResponseChecker,
      ApiRequestUtils apiRequestUtils) {
    mHttpConfigProvider = httpConfigProvider;
    mFbHttpRequestProcessor = fbHttpRequestProcessor;
    mViewerContextProvider = viewerContextProvider;
    mJsonFactory = jsonFactory;
    mObjectMapper = objectMapper;
    mApiResponseChecker = apiResponseChecker;
    mApiRequestUtils = apiRequestUtils;
  }

  @Override
  public <PARAMS, RESULT> RESULT run(ApiMethod<PARAMS, RESULT> method, @Nullable PARAMS input)
      throws Exception {
    // A null runner-params argument leads the three-argument run to use a fresh
    // ApiMethodRunnerParams.
    return run(method, input, null);
  }

  @Override
  public <PARAMS, RESULT> RESULT run(ApiMethod<PARAMS, RESULT> method, @Nullable PARAMS input,
      @Nullable ApiMethodRunnerParams methodParams) throws Exception {
    ApiRequest apiRequest = method.getRequest(input);
    // The request is named by the ApiRequest's friendly name, and the access-token parameter comes
    // from the viewer context current at this call.
    FbHttpRequest<ApiResponseAndResult<RESULT>> request = MethodRunnerUtil.createFbHttpRequest(
        apiRequest.getFriendlyName(),
        mApiRequestUtils.createHttpRequest(
            mHttpConfigProvider.get(),
            apiRequest,
            mApiRequestUtils.getAccessTokenParam(mViewerContextProvider.get())),
        FallbackBehavior.NONE,
        new ApiResponseHandler<PARAMS, RESULT>(apiRequest, input, method, null,
            mApiResponseChecker, mJsonFactory, mObjectMapper),
        methodParams != null ? methodParams : new ApiMethodRunnerParams());
    try {
      // The processor yields an ApiResponseAndResult; only the method's result is handed back to
      // the caller.
      return mFbHttpRequestProcessor.execute(request).getResult();
    } catch (IOException e) {
      // IOExceptions from execution are passed to IOExecutionExceptionWrapper.unwrap, and what it
      // returns is thrown in their place.
      throw IOExecutionExceptionWrapper.unwrap(e);
    }
  }
}
