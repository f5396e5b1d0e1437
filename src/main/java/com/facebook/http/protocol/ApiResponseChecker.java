package com.facebook.http.protocol;

import com.facebook.common.util.JSONUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Finds the error in a reply of the API server. An API error is a JSON object whose "error" object
 * holds its "code" and "message"; it is thrown as an {@link ApiException}, wrapped so that it
 * passes through HTTP handlers (the runners unwrap it). A reply with an error status and no API
 * error is thrown as an {@link HttpResponseException}.
 */
public class ApiResponseChecker {
  private final ObjectMapper mObjectMapper;

  @Inject
  public ApiResponseChecker(ObjectMapper objectMapper) {
    mObjectMapper = objectMapper;
  }

  /**
   * Reads the body only of a reply with an error status, so a good reply is left to its handler.
   */
  public void throwIfApiError(HttpResponse response) throws IOException {
    StatusLine statusLine = response.getStatusLine();
    if (statusLine.getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {
      HttpEntity entity = response.getEntity();
      throwIfApiError(
          statusLine.getStatusCode(),
          statusLine.getReasonPhrase(),
          entity != null ? EntityUtils.toString(entity) : null);
    }
  }

  /**
   * For a reply given by its parts, such as one entry of a batch reply.
   */
  public void throwIfApiError(int statusCode, @Nullable String reasonPhrase, @Nullable String body)
      throws IOException {
    if (body != null) {
      try {
        throwIfApiError(mObjectMapper.readTree(body));
      } catch (JsonProcessingException e) {
        // Not JSON, so it holds no API error.
      }
    }
    if (statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
      throw new HttpResponseException(
          statusCode, reasonPhrase != null ? reasonPhrase : "HTTP status " + statusCode);
    }
  }

  public void throwIfApiError(@Nullable JsonNode response) throws IOException {
    JsonNode error = response != null ? response.get("error") : null;
    if (error != null && error.isObject()) {
      throw IOExecutionExceptionWrapper.propagate(new ApiException(new ApiErrorResult(
          JSONUtil.getInt(error.get("code")),
          JSONUtil.getString(error.get("message")),
          response.toString())));
    }
  }
}
