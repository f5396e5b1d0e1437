package com.facebook.http.logging.har;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The body of a HAR response. Fields are written under their names in the HAR format.
 */
public class HarContent {
  @JsonProperty("mimeType") private String mMimeType;
  @JsonProperty("text") private String mText;

  public void setMimeType(String mimeType) {
    mMimeType = mimeType;
  }

  public void setText(String text) {
    mText = text;
  }
}
