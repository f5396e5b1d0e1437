/*
 * Turns an HTTP response into a Jackson JSON tree after the API checker has had a chance to reject
 * it, keeping the latest response for callers to inspect.
 */
package com.facebook.http.protocol;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

public class JsonResponseHandler implements ResponseHandler<JsonNode> {

  private final ObjectMapper objectMapper;
  private final ApiResponseChecker apiResponseChecker;
  /**
   * Null until handleResponse first runs; each call replaces it.
   */
  private HttpResponse response;

  public JsonResponseHandler(final ObjectMapper objectMapper, final ApiResponseChecker apiResponseChecker) {
    this.objectMapper = objectMapper;
    this.apiResponseChecker = apiResponseChecker;
  }
  
  @Override
  public JsonNode handleResponse(HttpResponse response) throws IOException {
    // Stored before the check, so getResponse still returns this response when throwIfApiError
    // throws.
    this.response = response;

    apiResponseChecker.throwIfApiError(response);

    final HttpEntity entity = response.getEntity();
    return objectMapper.readTree(entity.getContent());
  }

  public HttpResponse getResponse() {
    return response;
  }
}
