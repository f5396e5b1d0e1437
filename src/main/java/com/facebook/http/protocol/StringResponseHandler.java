package com.facebook.http.protocol;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Reads a reply as text, once the checker has found no error in it.
 */
public class StringResponseHandler implements ResponseHandler<String> {
  private final ApiResponseChecker mApiResponseChecker;

  public StringResponseHandler(ApiResponseChecker apiResponseChecker) {
    mApiResponseChecker = apiResponseChecker;
  }

  @Override
  public String handleResponse(HttpResponse response) throws IOException {
    mApiResponseChecker.throwIfApiError(response);
    return EntityUtils.toString(response.getEntity());
  }
}
