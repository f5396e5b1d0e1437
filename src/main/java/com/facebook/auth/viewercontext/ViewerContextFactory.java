package com.facebook.auth.viewercontext;

import static com.facebook.auth.prefs.AuthPrefKeys.FB_TOKEN;
import static com.facebook.auth.prefs.AuthPrefKeys.FB_UID;

import com.facebook.prefs.shared.FbSharedPreferences;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Makes the ViewerContext of the credentials stored in preferences.
 */
public class ViewerContextFactory {
  private final FbSharedPreferences mFbSharedPreferences;

  @Inject
  public ViewerContextFactory(FbSharedPreferences fbSharedPreferences) {
    mFbSharedPreferences = fbSharedPreferences;
  }

  /**
   * The viewer context of the stored user id and token, or null while either is missing.
   */
  @Nullable
  public ViewerContext createViewerContext() {
    String userId = mFbSharedPreferences.getString(FB_UID, null);
    String authToken = mFbSharedPreferences.getString(FB_TOKEN, null);
    if (userId == null || authToken == null) {
      return null;
    }
    return ViewerContext.newBuilder().setUserId(userId).setAuthToken(authToken).build();
  }
}
