package com.facebook.auth.credentials;

import javax.annotation.concurrent.Immutable;

/**
 * The user id and access token of the current viewer, as requests sign in with them.
 */
@Immutable
public class UserTokenCredentials {
  private final String mUserId;
  private final String mToken;

  public UserTokenCredentials(String userId, String token) {
    mUserId = userId;
    mToken = token;
  }

  public String getUserId() {
    return mUserId;
  }

  public String getToken() {
    return mToken;
  }
}
