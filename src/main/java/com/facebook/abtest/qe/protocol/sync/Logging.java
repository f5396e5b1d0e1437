/*
 * Describes the exposure-logging call as an ApiMethod. getRequest turns
 * QuickExperimentLoggingParams into a POST to the user's exposure path, with the experiment and
 * group as form parameters. getResponse reads the JSON reply as a Boolean. The nested provider
 * lets the injector build the method.
 */
package com.facebook.abtest.qe.protocol.sync;

import com.facebook.http.protocol.ApiMethod;
import com.facebook.http.protocol.ApiRequest;
import com.facebook.http.protocol.ApiResponse;
import com.facebook.http.protocol.ApiResponseType;
import com.facebook.inject.AbstractProvider;
import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The API method that logs quick-experiment exposures, and its provider.
 */
public class Logging {

  /**
   * POSTs one exposure to the user's exposure log; the server answers true once it is kept.
   */
  public static class QuickExperimentLoggingMethod
      implements ApiMethod<QuickExperimentLoggingParams, Boolean> {

    @Inject
    public QuickExperimentLoggingMethod() {
    }

    @Override
    public ApiRequest getRequest(QuickExperimentLoggingParams params) {
      List<NameValuePair> nameValuePairs = Lists.newArrayList();
      // The format parameter is set to json to match the JSON response type declared for the
      // request below.
      nameValuePairs.add(new BasicNameValuePair("format", "json"));
      nameValuePairs.add(new BasicNameValuePair("experiment", params.getExperimentName()));
      nameValuePairs.add(new BasicNameValuePair("group", params.getGroup()));
      // The uid goes into the path, URI-encoded by the helper, and not into the parameters; the
      // first argument names the request.
      return new ApiRequest(
          "logQuickExperimentExposure",
          "POST",
          QuickExperimentApiMethodsHelper.getRelativeUriForLogging(params.getUid()),
          nameValuePairs,
          ApiResponseType.JSON);
    }

    @Override
    public Boolean getResponse(QuickExperimentLoggingParams params, ApiResponse response) {
      // asBoolean gives false instead of throwing when the reply is missing or not readable as a
      // boolean, so only a reply Jackson reads as true yields true.
      return response.getResponseNode().asBoolean();
    }
  }

  public static final class QuickExperimentLoggingMethodAutoProvider
      extends AbstractProvider<QuickExperimentLoggingMethod> {
    @Override
    public QuickExperimentLoggingMethod get() {
      return new QuickExperimentLoggingMethod();
    }
  }
}
