package com.facebook.http.protocol;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.http.Header;

/**
 * The server's reply to one API method, in the form its request asked for: a JSON tree, a JSON
 * parser or text.
 */
public class ApiResponse {
  private final int mStatusCode;
  private final @Nullable JsonNode mResponseNode;
  private final @Nullable JsonParser mResponseParser;
  private final @Nullable String mResponseString;
  private final ApiResponseChecker mApiResponseChecker;
  private final @Nullable Object mClientData;

  public ApiResponse(int statusCode, List<Header> headers, JsonNode responseNode,
      ApiResponseChecker apiResponseChecker, @Nullable Object clientData) {
    this(statusCode, responseNode, null, null, apiResponseChecker, clientData);
  }

  public ApiResponse(int statusCode, List<Header> headers, JsonParser responseParser,
      ApiResponseChecker apiResponseChecker, @Nullable Object clientData) {
    this(statusCode, null, responseParser, null, apiResponseChecker, clientData);
  }

  public ApiResponse(int statusCode, List<Header> headers, String responseString,
      ApiResponseChecker apiResponseChecker, @Nullable Object clientData) {
    this(statusCode, null, null, responseString, apiResponseChecker, clientData);
  }

  private ApiResponse(int statusCode, @Nullable JsonNode responseNode,
      @Nullable JsonParser responseParser, @Nullable String responseString,
      ApiResponseChecker apiResponseChecker, @Nullable Object clientData) {
    mStatusCode = statusCode;
    mResponseNode = responseNode;
    mResponseParser = responseParser;
    mResponseString = responseString;
    mApiResponseChecker = apiResponseChecker;
    mClientData = clientData;
  }

  /**
   * Null unless the request asked for JSON.
   */
  @Nullable
  public JsonNode getResponseNode() {
    return mResponseNode;
  }

  /**
   * Null unless the request asked for a JSON parser.
   */
  @Nullable
  public JsonParser getResponseParser() {
    return mResponseParser;
  }

  /**
   * Null unless the request asked for text.
   */
  @Nullable
  public String getResponseString() {
    return mResponseString;
  }

  /**
   * The request's client data.
   */
  @Nullable
  public Object getClientData() {
    return mClientData;
  }

  /**
   * Throws the API error that a JSON or text reply holds. A parser's reply was checked before the
   * parser was made, so it is not read here.
   */
  public void throwIfApiError() throws IOException {
    if (mResponseNode != null) {
      mApiResponseChecker.throwIfApiError(mResponseNode);
    } else if (mResponseString != null) {
      mApiResponseChecker.throwIfApiError(mStatusCode, null, mResponseString);
    }
  }

  /**
   * Closes the parser, if the reply has one.
   */
  public void close() throws IOException {
    if (mResponseParser != null) {
      mResponseParser.close();
    }
  }
}
