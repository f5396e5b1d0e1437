/*
 * Holds one response of a HAR log for Jackson to write, filled through setters. getStatus is its
 * only getter, so the status is the one value that can be read back after it is set.
 */
package com.facebook.http.logging.har;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The response of a HAR entry. Fields are written under their names in the HAR format.
 */
public class HarResponse {
  /**
   * Stays 0 until setStatus is called, as do the two sizes below.
   */
  @JsonProperty("status") private int mStatus;
  @JsonProperty("statusText") private String mStatusText;
  @JsonProperty("httpVersion") private String mHttpVersion;
  /**
   * The arrays and the content object are stored as passed, not copied, so later changes by the
   * caller show in the written entry.
   */
  @JsonProperty("cookies") private HarCookie[] mCookies;
  @JsonProperty("headers") private HarHeader[] mHeaders;
  @JsonProperty("content") private HarContent mContent;
  @JsonProperty("redirectURL") private String mRedirectURL;
  @JsonProperty("headersSize") private long mHeadersSize;
  @JsonProperty("bodySize") private long mBodySize;

  public void setStatus(int status) {
    mStatus = status;
  }

  public int getStatus() {
    return mStatus;
  }

  public void setStatusText(String statusText) {
    mStatusText = statusText;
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

  public void setContent(HarContent content) {
    mContent = content;
  }

  public void setRedirectURL(String redirectURL) {
    mRedirectURL = redirectURL;
  }

  public void setHeadersSize(long headersSize) {
    mHeadersSize = headersSize;
  }

  public void setBodySize(long bodySize) {
    mBodySize = bodySize;
  }
}
