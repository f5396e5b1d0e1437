package com.facebook.http.logging.har;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A request or response header of a HAR entry. Fields are written under their names in the HAR format.
 */
public class HarHeader {
  @JsonProperty("name") private String mName;
  @JsonProperty("value") private String mValue;

  public void setName(String name) {
    mName = name;
  }

  public void setValue(String value) {
    mValue = value;
  }
}
