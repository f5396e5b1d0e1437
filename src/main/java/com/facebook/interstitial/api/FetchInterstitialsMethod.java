/*
 * Defines the API call that fetches interstitial rows. getRequest turns the params into an FQL
 * query sent under the name fetch_interstitials, asking for a streaming JSON parser response.
 * getResponse hands that parser, once positioned at the data, to InterstitialManager to build the
 * result list.
 */
package com.facebook.interstitial.api;

import com.facebook.fql.FqlApiRequestHelper;
import com.facebook.http.protocol.ApiMethod;
import com.facebook.http.protocol.ApiRequest;
import com.facebook.http.protocol.ApiResponse;
import com.facebook.http.protocol.ApiResponseType;
import com.facebook.interstitial.manager.InterstitialManager;
import com.fasterxml.jackson.core.JsonParser;

import java.util.ArrayList;

import javax.inject.Inject;

public class FetchInterstitialsMethod implements ApiMethod<FetchInterstitialsParams,
                                                  ArrayList<FetchInterstitialResult>> {
  /**
   * Also used as the batch operation name and as the key for reading this call's result back out
   * of the batch results.
   */
  public static final String FRIENDLY_NAME = "fetch_interstitials";

  private final FqlApiRequestHelper mFqlApiRequestHelper;
  private final InterstitialManager mInterstitialManager;

  @Inject
  public FetchInterstitialsMethod(FqlApiRequestHelper fqlRequestHelper,
                                 InterstitialManager interstitialManager) {
    mFqlApiRequestHelper = fqlRequestHelper;
    mInterstitialManager = interstitialManager;
  }

  @Override
  public ApiRequest getRequest(FetchInterstitialsParams params) throws Exception {
    return mFqlApiRequestHelper.getApiRequest(
        FRIENDLY_NAME,
        params.toFqlQuery(),
        ApiResponseType.JSONPARSER);
  }

  @Override
  public ArrayList<FetchInterstitialResult> getResponse(FetchInterstitialsParams fetchInterstitialsParams,
      ApiResponse response) throws Exception {
    // Errors are checked before the parser is touched, and the parser is advanced with skipToData
    // before the manager starts deserializing.
    response.throwIfApiError();
    final JsonParser jp = response.getResponseParser();
    mFqlApiRequestHelper.skipToData(jp);
    return mInterstitialManager.deserializeInterstitialResultList(jp);
  }
}
