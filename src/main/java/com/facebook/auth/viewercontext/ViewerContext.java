/*
 * Holds a user id and auth token and can be made only through its Builder, whose values the
 * private constructor copies into final fields.
 */
package com.facebook.auth.viewercontext;

import javax.annotation.concurrent.Immutable;

/**
 * Who the app acts as: a user id and the access token that speaks for that user.
 */
@Immutable
public class ViewerContext {
  private final String mUserId;
  private final String mAuthToken;

  private ViewerContext(Builder builder) {
    mUserId = builder.mUserId;
    mAuthToken = builder.mAuthToken;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getUserId() {
    return mUserId;
  }

  public String getAuthToken() {
    return mAuthToken;
  }

  public static class Builder {
    private String mUserId;
    private String mAuthToken;

    private Builder() {
    }

    public Builder setUserId(String userId) {
      mUserId = userId;
      return this;
    }

    public Builder setAuthToken(String authToken) {
      mAuthToken = authToken;
      return this;
    }

    /**
     * Each build() makes a new ViewerContext from the builder's current values; a field never set
     * stays null, since build() checks nothing.
     */
    public ViewerContext build() {
      return new ViewerContext(this);
    }
  }
}
