package com.facebook.dash.feedstore.model;

import com.facebook.fql.FqlApiRequestHelper;
import com.facebook.http.protocol.ApiMethod;
import com.facebook.http.protocol.ApiRequest;
import com.facebook.http.protocol.ApiResponse;
import com.facebook.http.protocol.ApiResponseType;
import com.fasterxml.jackson.databind.JsonNode;

import javax.inject.Inject;

/**
 * Fetches the feed configuration through an FQL query: a row for each feed service the store
 * offers, in order, with the service's app id, colour and authorization page.
 */
public class FetchAppFeedConfigMethod implements ApiMethod<Void, JsonNode> {
  private static final String QUERY = "SELECT app_id, color, auth_url FROM app_feed_config";

  private final FqlApiRequestHelper mFqlApiRequestHelper;

  @Inject
  public FetchAppFeedConfigMethod(FqlApiRequestHelper fqlApiRequestHelper) {
    mFqlApiRequestHelper = fqlApiRequestHelper;
  }

  @Override
  public ApiRequest getRequest(Void params) {
    return mFqlApiRequestHelper.getApiRequest("fetch_app_feed_config", QUERY, ApiResponseType.JSON);
  }

  @Override
  public JsonNode getResponse(Void params, ApiResponse response) throws Exception {
    response.throwIfApiError();
    return response.getResponseNode().get("data");
  }
}
