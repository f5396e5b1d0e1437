package com.facebook.fql;

import com.facebook.http.protocol.ApiRequest;
import com.facebook.http.protocol.ApiResponseType;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Makes the API request of an FQL query, and finds the rows in its reply, which holds them in a
 * "data" array.
 */
public class FqlApiRequestHelper {
  @Inject
  public FqlApiRequestHelper() {
  }

  public ApiRequest getApiRequest(String friendlyName, String query, ApiResponseType responseType) {
    return new ApiRequest(
        friendlyName,
        "GET",
        "fql",
        ImmutableList.<NameValuePair>of(new BasicNameValuePair("q", query)),
        responseType);
  }

  /**
   * Moves a parser at the start of the reply to the start of its rows array.
   */
  public void skipToData(JsonParser jp) throws IOException {
    if (jp.nextToken() == JsonToken.START_OBJECT) {
      while (jp.nextToken() == JsonToken.FIELD_NAME) {
        String field = jp.getCurrentName();
        if (jp.nextToken() == JsonToken.START_ARRAY && "data".equals(field)) {
          return;
        }
        jp.skipChildren();
      }
    }
    throw new JsonParseException("The FQL reply holds no data", jp.getCurrentLocation());
  }
}
