/*
 * Describes one API call that fetches the full definition of a single quick experiment. getRequest
 * builds a JSON GET whose relative URI comes from QuickExperimentApiMethodsHelper for the given
 * params. getResponse passes the returned JSON tree, plus those same params, to the injected
 * result helper, which turns it into a SyncQuickExperimentMetaInfoResult.
 */
package com.facebook.abtest.qe.protocol.sync.full;

import com.facebook.abtest.qe.protocol.sync.QuickExperimentApiMethodsHelper;
import com.facebook.abtest.qe.protocol.sync.SyncQuickExperimentParams;
import com.facebook.http.protocol.ApiMethod;
import com.facebook.http.protocol.ApiRequest;
import com.facebook.http.protocol.ApiResponse;
import com.facebook.http.protocol.ApiResponseType;
import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SyncQuickExperimentMetaInfoMethod implements
    ApiMethod<SyncQuickExperimentParams, SyncQuickExperimentMetaInfoResult> {

  private final static Class<?> TAG = SyncQuickExperimentMetaInfoMethod.class;

  /**
   * Parser used by getResponse; it names the result after the params' experiment name and returns
   * null when the response node or the params are null.
   */
  private final SyncQuickExperimentMetaInfoResultHelper mSyncQuickExperimentMetaInfoResultHelper;

  @Inject
  public SyncQuickExperimentMetaInfoMethod(
      SyncQuickExperimentMetaInfoResultHelper syncQuickExperimentMetaInfoResultHelper) {
    mSyncQuickExperimentMetaInfoResultHelper = syncQuickExperimentMetaInfoResultHelper;
  }

  @Override
  public ApiRequest getRequest(SyncQuickExperimentParams syncFullQuickExperimentInfoParams)
      throws Exception {
    List<NameValuePair> params = Lists.newArrayList();
    // Asks the server for a JSON body, matching the JSON response type declared below.
    params.add(new BasicNameValuePair("format", "json"));

    return new ApiRequest(
        "syncFullQE",
        "GET",
        QuickExperimentApiMethodsHelper.getRelativeUriForInfoFetch(syncFullQuickExperimentInfoParams),
        params,
        ApiResponseType.JSON);
  }

  @Override
  public SyncQuickExperimentMetaInfoResult getResponse(
      SyncQuickExperimentParams syncFullQuickExperimentInfoParams,
      ApiResponse response) throws Exception {

    return mSyncQuickExperimentMetaInfoResultHelper.parseResponse(
        response.getResponseNode(),
        syncFullQuickExperimentInfoParams);
  }

}
