/*
 * Turns an Apache HTTP response into an ApiResponse and then into a typed result. handleResponse
 * first calls createApiResponse, which reads the body in one of three ways, chosen by the
 * request's expected response type: a streaming JSON parser, a parsed JSON tree, or a string. Each
 * branch fires the optional completion event before it builds the ApiResponse. The ApiMethod then
 * derives the result from that ApiResponse, and the ApiResponse is closed on every path.
 */
package com.facebook.http.protocol;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Arrays;

import javax.annotation.Nullable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * HTTP Response Handler that figures out the proper HTTP Response Type and
 * converts it to the proper ApiResponse type. The ApiResponseType is specified
 * in the ApiRequest.
 */
class ApiResponseHandler<PARAMS, RESULT> implements
    ResponseHandler<ApiResponseAndResult<RESULT>> {
  private final ApiRequest mApiRequest;
  private final @Nullable PARAMS mParams;
  private final ApiMethod<PARAMS, RESULT> mApiMethod;
  private final @Nullable ApiMethodEvents<PARAMS> mApiMethodEvents;
  private final ApiResponseChecker mApiResponseChecker;
  private final JsonFactory mJsonFactory;
  private final ObjectMapper mObjectMapper;

  public ApiResponseHandler(
      ApiRequest apiRequest,
      @Nullable PARAMS mParams,
      ApiMethod<PARAMS, RESULT> apiMethod,
      @Nullable ApiMethodEvents<PARAMS> apiMethodEvents,
      ApiResponseChecker apiResponseChecker,
      JsonFactory jsonFactory,
      ObjectMapper objectMapper) {
    // Every collaborator except the params and the events listener must be non-null, so a missing
    // one fails here rather than partway through handling a response.
    this.mApiRequest = Preconditions.checkNotNull(apiRequest);
    this.mParams = mParams;
    this.mApiMethod = Preconditions.checkNotNull(apiMethod);
    this.mApiMethodEvents = apiMethodEvents;
    this.mApiResponseChecker = Preconditions.checkNotNull(apiResponseChecker);
    this.mJsonFactory = Preconditions.checkNotNull(jsonFactory);
    this.mObjectMapper = Preconditions.checkNotNull(objectMapper);
  }

  @Override
  public ApiResponseAndResult<RESULT> handleResponse(HttpResponse response) throws IOException {
    ApiResponse apiResponse = createApiResponse(response);
    try {
      RESULT result = mApiMethod.getResponse(mParams, apiResponse);
      return new ApiResponseAndResult<RESULT>(apiResponse, result);
    } catch (Exception e) {
      // IOExceptions from the ApiMethod are rethrown unchanged and all others are wrapped, which
      // keeps the ResponseHandler signature.
      throw IOExecutionExceptionWrapper.propagate(e);
    } finally {
      // This runs on success and on failure, before the caller receives the returned pair.
      apiResponse.close();
    }
  }

  private ApiResponse createApiResponse(HttpResponse response) throws IOException {
    ApiResponse apiResponse;
    ResponseHandler<? extends Object> handler;

    if (mApiRequest.getExpectedResponseType() == ApiResponseType.JSONPARSER) {
      // In the streaming branch the error check runs on the raw response here, because the body is
      // handed on unread.
      mApiResponseChecker.throwIfApiError(response);
      if (mApiMethodEvents != null) {
        // The event fires only after the error check has passed, and before the ApiMethod turns
        // the response into a result.
        mApiMethodEvents.onCompleted(mParams);
      }
      HttpEntity httpEntity = response.getEntity();
      JsonParser jp = mJsonFactory.createJsonParser(httpEntity.getContent());
      // Setting the ObjectMapper as codec lets later readers of the parser read whole trees or
      // objects from it.
      jp.setCodec(mObjectMapper);
      apiResponse = new ApiResponse(
          response.getStatusLine().getStatusCode(),
          Arrays.asList(response.getAllHeaders()),
          jp,
          mApiResponseChecker,
          mApiRequest.getClientData());
    } else if (mApiRequest.getExpectedResponseType() == ApiResponseType.JSON) {
      handler = new JsonResponseHandler(mObjectMapper, mApiResponseChecker);

      // The cast relies on JsonResponseHandler returning a JsonNode, and the whole body is parsed
      // before the event fires.
      JsonNode node = (JsonNode)handler.handleResponse(response);
      if (mApiMethodEvents != null) {
        mApiMethodEvents.onCompleted(mParams);
      }
      apiResponse = new ApiResponse(
          response.getStatusLine().getStatusCode(),
          Arrays.asList(response.getAllHeaders()),
          node,
          mApiResponseChecker,
          mApiRequest.getClientData());
    } else if (mApiRequest.getExpectedResponseType() == ApiResponseType.STRING) {
      handler = new StringResponseHandler(mApiResponseChecker);

      String string = (String)handler.handleResponse(response);
      if (mApiMethodEvents != null) {
        mApiMethodEvents.onCompleted(mParams);
      }
      apiResponse = new ApiResponse(
          response.getStatusLine().getStatusCode(),
          Arrays.asList(response.getAllHeaders()),
          string,
          mApiResponseChecker,
          mApiRequest.getClientData());
    } else {
      // This call sits outside the try in handleResponse, so this exception reaches the caller
      // unwrapped.
      throw new IllegalArgumentException("Unknown api response type");
    }
    return apiResponse;
  }
}
