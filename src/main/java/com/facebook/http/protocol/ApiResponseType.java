package com.facebook.http.protocol;

/**
 * How an API method wants its reply handed over.
 */
public enum ApiResponseType {
  /** Read whole as a JSON tree. */
  JSON,
  /** As a JSON parser on the reply, for the method to read as it goes. */
  JSONPARSER,
  /** As text. */
  STRING,
}
