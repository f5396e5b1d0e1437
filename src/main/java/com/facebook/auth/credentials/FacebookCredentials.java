/*
 * Holds one login's credentials in final fields that are set once in the constructor and only read
 * afterwards through getters. The user id, token and expiry come as the login gave them, while the
 * four session values may each be null.
 */
package com.facebook.auth.credentials;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The credentials a login hands back: the user id and access token with their expiry, and the
 * optional session values.
 */
@Immutable
public class FacebookCredentials {
  private final String mUserId;
  private final String mToken;
  /**
   * The expiry as the login gave it; the constructor stores it unchanged and does no check on its
   * range.
   */
  private final long mExpires;
  /**
   * Null when the login gave no cookies string; the same holds for the secret, key and username
   * below.
   */
  @Nullable private final String mSessionCookiesString;
  @Nullable private final String mSessionSecret;
  @Nullable private final String mSessionKey;
  @Nullable private final String mUsername;

  /**
   * Stores each argument as it comes, with no copying or validation of any value.
   */
  public FacebookCredentials(
      String userId,
      String token,
      long expires,
      @Nullable String sessionCookiesString,
      @Nullable String sessionSecret,
      @Nullable String sessionKey,
      @Nullable String username) {
    mUserId = userId;
    mToken = token;
    mExpires = expires;
    mSessionCookiesString = sessionCookiesString;
    mSessionSecret = sessionSecret;
    mSessionKey = sessionKey;
    mUsername = username;
  }

  public String getUserId() {
    return mUserId;
  }

  public String getToken() {
    return mToken;
  }

  public long getExpires() {
    return mExpires;
  }

  @Nullable
  public String getSessionCookiesString() {
    return mSessionCookiesString;
  }

  @Nullable
  public String getSessionSecret() {
    return mSessionSecret;
  }

  @Nullable
  public String getSessionKey() {
    return mSessionKey;
  }

  @Nullable
  public String getUsername() {
    return mUsername;
  }
}
