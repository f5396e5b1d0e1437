/*
 * Holds one request of a HAR log for Jackson to write. It is filled through setters only and has
 * no getters, so each JSON name comes from the annotation on its field.
 */
package com.facebook.http.logging.har;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The request of a HAR entry. Fields are written under their names in the HAR format.
 */
public class HarRequest {
  @JsonProperty("method") private String mMethod;
  @JsonProperty("url") private String mUrl;
  @JsonProperty("httpVersion") private String mHttpVersion;
  @JsonProperty("cookies") private HarCookie[] mCookies;
  /**
   * The arrays are stored as passed, not copied, so later changes the caller makes to them show up
   * when the entry is written.
   */
  @JsonProperty("headers") private HarHeader[] mHeaders;
  @JsonProperty("queryString") private HarQueryString[] mQueryString;
  @JsonProperty("postData") private HarPostData mPostData;
  /**
   * Both sizes stay 0 unless set, and the object and array fields stay null.
   */
  @JsonProperty("headersSize") private long mHeadersSize;
  @JsonProperty("bodySize") private long mBodySize;

  public void setMethod(String method) {
    mMethod = method;
  }

  public void setUrl(String url) {
    mUrl = url;
  }

  public void setHttpVersion(String httpVersion) {
    mHttpVersion = httpVersion;
  }

  public void setCookies(HarCookie[] cookies) {
    mCookies = cookies;
  }

  public void setHeaders(HarHeader[] headers) {
    mHeaders = headers;
  }

  public void setQueryString(HarQueryString[] queryString) {
    mQueryString = queryString;
  }

  public void setPostData(HarPostData postData) {
    mPostData = postData;
  }

  public void setHeadersSize(long headersSize) {
    mHeadersSize = headersSize;
  }

  public void setBodySize(long bodySize) {
    mBodySize = bodySize;
  }
}
