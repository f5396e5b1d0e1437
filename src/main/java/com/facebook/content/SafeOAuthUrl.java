package com.facebook.content;

import android.net.Uri;

/**
 * An authorization page address that may be shown in a web view: only an http or https URL is
 * accepted.
 */
public class SafeOAuthUrl {
  private final Uri mUri;

  public SafeOAuthUrl(Uri uri) {
    String scheme = uri.getScheme();
    if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
      throw new IllegalArgumentException("Not a web URL: " + uri);
    }
    mUri = uri;
  }

  public Uri getUri() {
    return mUri;
  }

  @Override
  public String toString() {
    return mUri.toString();
  }
}
