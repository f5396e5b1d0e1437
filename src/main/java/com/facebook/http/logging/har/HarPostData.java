package com.facebook.http.logging.har;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The body of a HAR request: text with its mime type, or the parts of a multipart body. Fields are written under their names in the HAR format.
 */
public class HarPostData {
  @JsonProperty("mimeType") private String mMimeType;
  @JsonProperty("params") private HarParams[] mParams;
  @JsonProperty("text") private String mText;

  public void setMimeType(String mimeType) {
    mMimeType = mimeType;
  }

  public void setParams(HarParams[] params) {
    mParams = params;
  }

  public void setText(String text) {
    mText = text;
  }
}
