package com.facebook.http.protocol;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.http.NameValuePair;

/**
 * What an API method asks the server: its HTTP method, its URI relative to the server, its params
 * and the form in which it wants the reply.
 */
public class ApiRequest {
  private final String mFriendlyName;
  private final String mMethod;
  private final String mRelativeUri;
  private final ImmutableList<NameValuePair> mParameters;
  private final ApiResponseType mExpectedResponseType;
  private final @Nullable Object mClientData;

  public ApiRequest(
      String friendlyName,
      String method,
      String relativeUri,
      List<NameValuePair> parameters,
      ApiResponseType expectedResponseType) {
    this(friendlyName, method, relativeUri, parameters, expectedResponseType, null);
  }

  /**
   * @param clientData handed on, as it is, to the response
   */
  public ApiRequest(
      String friendlyName,
      String method,
      String relativeUri,
      List<NameValuePair> parameters,
      ApiResponseType expectedResponseType,
      @Nullable Object clientData) {
    mFriendlyName = friendlyName;
    mMethod = method;
    mRelativeUri = relativeUri;
    mParameters = ImmutableList.copyOf(parameters);
    mExpectedResponseType = expectedResponseType;
    mClientData = clientData;
  }

  public String getFriendlyName() {
    return mFriendlyName;
  }

  /**
   * "GET", or another HTTP method such as "POST".
   */
  public String getMethod() {
    return mMethod;
  }

  public String getRelativeUri() {
    return mRelativeUri;
  }

  public ImmutableList<NameValuePair> getParameters() {
    return mParameters;
  }

  public ApiResponseType getExpectedResponseType() {
    return mExpectedResponseType;
  }

  @Nullable
  public Object getClientData() {
    return mClientData;
  }
}
