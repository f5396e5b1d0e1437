/*
 * Defines the batch sync call as an ApiMethod. getRequest builds a GET to the user's
 * quick_experiments path, with the experiments and their client hashes as a JSON array parameter.
 * getResponse hands the JSON body to the result helper. Both the request formatting and the reply
 * parsing live in injected helpers, so this class only maps params to a request and a response to
 * a result.
 */
package com.facebook.abtest.qe.protocol.sync.user;

import com.facebook.abtest.qe.protocol.sync.QuickExperimentApiMethodsHelper;
import com.facebook.abtest.qe.protocol.sync.SyncMultiQuickExperimentParams;
import com.facebook.http.protocol.ApiMethod;
import com.facebook.http.protocol.ApiRequest;
import com.facebook.http.protocol.ApiResponse;
import com.facebook.http.protocol.ApiResponseType;
import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the user's assignments in the given experiments, sending the hash the client holds for
 * each.
 */
public class SyncMultiQuickExperimentUserInfoMethod implements
    ApiMethod<SyncMultiQuickExperimentParams, SyncMultiQuickExperimentUserInfoResult> {

  private final QuickExperimentApiMethodsHelper mQuickExperimentApiMethodsHelper;
  private final SyncMultiQuickExperimentUserInfoResultHelper mResultHelper;

  @Inject
  public SyncMultiQuickExperimentUserInfoMethod(
      QuickExperimentApiMethodsHelper quickExperimentApiMethodsHelper,
      SyncMultiQuickExperimentUserInfoResultHelper resultHelper) {
    mQuickExperimentApiMethodsHelper = quickExperimentApiMethodsHelper;
    mResultHelper = resultHelper;
  }

  @Override
  public ApiRequest getRequest(SyncMultiQuickExperimentParams params) {
    List<NameValuePair> nameValuePairs = Lists.newArrayList();
    nameValuePairs.add(new BasicNameValuePair("format", "json"));
    // The array keeps the order of the params list, and each element carries the client's hash so
    // the server can compare it with its own.
    nameValuePairs.add(new BasicNameValuePair("experiments",
        mQuickExperimentApiMethodsHelper.getExperimentsParam(params.getQuickExperimentParams())));
    // The uid is placed in the path, URI-encoded, while the experiments travel as a request
    // parameter.
    return new ApiRequest(
        "syncUserQEs",
        "GET",
        QuickExperimentApiMethodsHelper.getRelativeUriForUserInfoFetch(params.getUid()),
        nameValuePairs,
        ApiResponseType.JSON);
  }

  @Override
  public SyncMultiQuickExperimentUserInfoResult getResponse(
      SyncMultiQuickExperimentParams params, ApiResponse response) {
    // Entries the server left without a name or group come back as null elements, so code reading
    // getResults has to skip nulls.
    return mResultHelper.parseResponse(response.getResponseNode());
  }
}
