/*
 * Keeps the logged-in user and viewer context in memory, backed by shared preferences, and writes
 * credentials and the serialized user back to them. Every public method synchronizes on the
 * instance, so the cached user, the cached viewer context and the masking and logout flags change
 * together. getFbMeUser deserializes the stored user on first use; if its auth token disagrees
 * with the viewer context's token, it masks credentials, and getViewerContext and getLoggedInUser
 * then return null until saveFacebookCredentials or stopMaskingCurrentCredentials clears the mask.
 * Saving credentials, resetting cookies, updating tokens and clearing credentials drop the cached
 * viewer context, so the next getViewerContext rebuilds it through the factory. beginLogout and
 * endLogout bracket a logout, and setUpdatedAuthToken does nothing while that flag is set.
 */
package com.facebook.auth.datastore;

import static com.facebook.auth.prefs.AuthPrefKeys.FB_EXPIRES;
import static com.facebook.auth.prefs.AuthPrefKeys.FB_LOGGED_IN_USER;
import static com.facebook.auth.prefs.AuthPrefKeys.FB_LOGGED_OUT;
import static com.facebook.auth.prefs.AuthPrefKeys.FB_SESSION_COOKIES_STRING;
import static com.facebook.auth.prefs.AuthPrefKeys.FB_SESSION_KEY;
import static com.facebook.auth.prefs.AuthPrefKeys.FB_SESSION_SECRET;
import static com.facebook.auth.prefs.AuthPrefKeys.FB_TOKEN;
import static com.facebook.auth.prefs.AuthPrefKeys.FB_UID;
import static com.facebook.auth.prefs.AuthPrefKeys.FB_USERNAME;

import com.facebook.auth.credentials.FacebookCredentials;
import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.auth.viewercontext.ViewerContextFactory;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.util.TriState;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.user.model.User;
import com.facebook.user.model.User.Type;
import com.facebook.user.model.UserBuilder;
import com.facebook.user.model.UserSerialization;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

/**
 * AuthDataStore that caches logged in user info after retrieving it from
 * FbSharedPreferences (which is "expensive" to access).
 */
@ThreadSafe
public final class LoggedInUserSessionManager
    implements LoggedInUserAuthDataStore, LoggedInUserAuthDataStoreIncremental {
  private final FbSharedPreferences mFbSharedPreferences;
  private final ViewerContextFactory mViewerContextFactory;
  private final UserSerialization mUserSerialization;
  private final FbErrorReporter mFbErrorReporter;

  /**
   * In-memory copy of the user: null until it is loaded from preferences or saved, and set back to
   * null by clearLoggedInUser.
   */
  @GuardedBy("this") private User fbMeUser;
  @GuardedBy("this") private ViewerContext mCachedViewerContext;
  /**
   * While true, getViewerContext and getLoggedInUser return null whatever is stored. It is set by
   * maskCurrentCredentials, clearFacebookCredentials and a token mismatch, and cleared by
   * stopMaskingCurrentCredentials and saveFacebookCredentials.
   */
  @GuardedBy("this") private boolean mIgnoreCurrentCredentials;
  /**
   * Never reset, so the token-mismatch branch in getFbMeUser reports and masks at most once per
   * instance.
   */
  @GuardedBy("this") private boolean mReportedAuthSyncError;
  /**
   * True between beginLogout and endLogout; setUpdatedAuthToken ignores calls while it is set.
   */
  @GuardedBy("this") private boolean mIsLoggingOut;

  @Inject  public LoggedInUserSessionManager(
      FbSharedPreferences fbSharedPreferences,
      ViewerContextFactory viewerContextFactory,
      UserSerialization userSerialization,
      FbErrorReporter fbErrorReporter) {
    mFbSharedPreferences = fbSharedPreferences;
    mViewerContextFactory = viewerContextFactory;
    mUserSerialization = userSerialization;
    mFbErrorReporter = fbErrorReporter;
  }

  @Override
  public synchronized boolean isLoggedIn() {
    // getFbMeUser runs first and can mask credentials itself; getViewerContext then returns null
    // while masked, so a masked session is never reported as logged in.
    return getFbMeUser() != null && getViewerContext() != null;
  }

  @Override
  public synchronized boolean isLoggingOut() {
    return mIsLoggingOut;
  }

  @Override
  public synchronized User getLoggedInUser() {
    // The mask is checked first, so a masked session hides the user even when one is still cached.
    return isMaskingCurrentCredentials() ? null : getFbMeUser();
  }

  public synchronized void saveLoggedInUser(User me) {
    // The user is persisted before the cache is updated, so stored and cached user agree once the
    // method returns.
    FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
    String serializedUser = mUserSerialization.serialize(me);
    editor.putString(FB_LOGGED_IN_USER, serializedUser);
    editor.commit();

    this.fbMeUser = me;
    // me must be non-null, since getId is called on it; error reports are tagged with the new
    // user's id.
    mFbErrorReporter.putCurrentUserId(fbMeUser.getId());
  }

  /**
   * Saves the given user, keeping the stored user's values for fields the
   * given user leaves unset or empty.
   */
  @Override
  public synchronized void saveLoggedInUserIncremental(User me) {
    // Only the in-memory field is checked, so with no cached user (even if one is stored in
    // preferences) the given user is saved as is.
    if (fbMeUser != null) {
      UserBuilder builder = (new UserBuilder())
          .setFrom(me);
      // Each fallback copies the cached value only when the incoming one is unset or empty; an
      // incoming user with no phone numbers keeps the cached user's two numbers, for example.
      if (builder.getIsPushable() == TriState.UNSET) {
        builder.setIsPushable(fbMeUser.getIsPushable());
      }
      if (builder.getEmailAddresses().isEmpty()) {
        builder.setEmailAddresses(fbMeUser.getEmailAddresses());
      }
      if (builder.getPhoneNumbers().isEmpty()) {
        builder.setPhoneNumbers(fbMeUser.getPhoneNumbers());
      }
      if (builder.getAuthToken() == null) {
        builder.setAuthToken(fbMeUser.getAuthToken());
      }

      // The employee flag only moves up: a cached true overrides an incoming false, but a cached
      // false never overrides an incoming true.
      if (fbMeUser.getIsEmployee()) {
        builder.setIsEmployee(true);
      }
      me = builder.build();
    }
    saveLoggedInUser(me);
  }

  /**
   * The user is cleared before credentials are masked and removed; afterwards getFbMeUser finds
   * nothing in preferences, so isLoggedIn and getLoggedInUser report no user.
   */
  public synchronized void clearUserAuthData() {
    clearLoggedInUser();
    clearFacebookCredentials();
  }

  public synchronized void clearLoggedInUser() {
    fbMeUser = null;

    FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
    editor.remove(FB_LOGGED_IN_USER);
    editor.commit();
  }

  @GuardedBy("this")
  @Nullable
  private synchronized User getFbMeUser() {
    // The cached user wins, and preferences are read only while the cache is empty.
    if (fbMeUser != null) {
      return fbMeUser;
    }

    // Returns without caching anything, so a later call retries once preferences have loaded.
    if (!mFbSharedPreferences.isInitialized()) {
      // preferences are not loaded yet
      return null;
    }

    String serializedUser = mFbSharedPreferences.getString(FB_LOGGED_IN_USER, null);
    if (serializedUser == null) {
      return null;
    }

    // The field is set before the token check, so later calls take the early return above; masking
    // still hides the user from getLoggedInUser and isLoggedIn.
    fbMeUser = mUserSerialization.deserialize(Type.FACEBOOK, serializedUser);

    // getViewerContext returns null while credentials are masked, which skips the comparison
    // below.
    ViewerContext loggedInUserContext = getViewerContext();
    // Runs only when both tokens are known and no mismatch was reported before; it then reports a
    // soft error, masks credentials and returns null.
    if (fbMeUser.getAuthToken() != null
        && loggedInUserContext != null
        && !loggedInUserContext.getAuthToken().equals(fbMeUser.getAuthToken())
        && !mReportedAuthSyncError) {
      String msg = "auth token does not match me user.";
      mFbErrorReporter.softReport(getClass().getSimpleName(), msg);

      maskCurrentCredentials();
      mReportedAuthSyncError = true;
      return null;
    }

    mFbErrorReporter.putCurrentUserId(fbMeUser.getId());
    return fbMeUser;
  }

  /**
   * Moves the token from oldAuthToken to updatedAuthToken in both the stored user and the FB_TOKEN
   * preference.
   */
  public synchronized void setUpdatedAuthToken(String oldAuthToken, String updatedAuthToken) {
    if (mIsLoggingOut) {
      return;
    }
    User user = getFbMeUser();
    if (user != null) {
      // Dropped so the next getViewerContext rebuilds the context through the factory after the
      // token change.
      mCachedViewerContext = null;

      UserBuilder userBuilder = new UserBuilder()
          .setFrom(user);
      String oldUserAuthToken = userBuilder.getAuthToken();
      // The user's token is replaced only when it equals oldAuthToken: a user holding token a,
      // called with (a, b), is saved with b and b is written to FB_TOKEN.
      if (oldUserAuthToken != null && oldUserAuthToken.equals(oldAuthToken)) {
        userBuilder.setAuthToken(updatedAuthToken);
        saveLoggedInUser(userBuilder.build());

        FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
        editor.putString(FB_TOKEN, updatedAuthToken);
        editor.commit();
      }
    }

    // Sync the stored token even when there is no logged in user.
    if (mFbSharedPreferences != null) {
      // Rewrites FB_TOKEN only if it still holds oldAuthToken; when the branch above already wrote
      // the new token, this comparison fails unless the two tokens are equal.
      if (mFbSharedPreferences.getString(FB_TOKEN, "").equals(oldAuthToken)) {
        FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
        editor.putString(FB_TOKEN, updatedAuthToken);
        editor.commit();
      }
    }
  }

  public synchronized void maskCurrentCredentials() {
    mIgnoreCurrentCredentials = true;
  }

  public synchronized void stopMaskingCurrentCredentials() {
    mIgnoreCurrentCredentials = false;
  }

  public synchronized boolean isMaskingCurrentCredentials() {
    return mIgnoreCurrentCredentials;
  }

  /**
   * The uid, token and expiry are always written; each optional session field is written only when
   * non-null, so a null leaves any earlier stored value in place.
   */
  public synchronized void saveFacebookCredentials(FacebookCredentials credentials) {
    FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();

    editor.putString(FB_UID, credentials.getUserId());
    editor.putString(FB_TOKEN, credentials.getToken());
    editor.putLong(FB_EXPIRES, credentials.getExpires());
    if (credentials.getSessionCookiesString() != null) {
      editor.putString(FB_SESSION_COOKIES_STRING, credentials.getSessionCookiesString());
    }
    if (credentials.getSessionSecret() != null) {
      editor.putString(FB_SESSION_SECRET, credentials.getSessionSecret());
    }
    if (credentials.getSessionKey() != null) {
      editor.putString(FB_SESSION_KEY, credentials.getSessionKey());
    }
    if (credentials.getUsername() != null) {
      editor.putString(FB_USERNAME, credentials.getUsername());
    }
    editor.remove(FB_LOGGED_OUT);

    editor.commit();

    // Dropping the cache and clearing the mask let the next getViewerContext build a context from
    // the new credentials right away.
    mCachedViewerContext = null;
    mIgnoreCurrentCredentials = false;
  }

  @Override
  @Nullable
  public synchronized ViewerContext getViewerContext() {
    // The mask wins over the cache; a cached context is kept and returned again once masking
    // stops, unless something dropped it meanwhile.
    if (mIgnoreCurrentCredentials) {
      return null;
    }

    if (mCachedViewerContext == null) {
      // Built once and reused until a credential, cookie or token change sets the cache back to
      // null.
      mCachedViewerContext = mViewerContextFactory.createViewerContext();
    }

    return mCachedViewerContext;
  }

  /**
   * Removes the stored session cookies and drops the cached viewer context.
   */
  public synchronized void resetSessionCookies() {
    FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
    editor.remove(FB_SESSION_COOKIES_STRING);
    editor.commit();

    mCachedViewerContext = null;
  }

  /**
   * Masks before removing the preferences, so getViewerContext returns null until new credentials
   * are saved or masking stops; unlike clearLoggedInUser, the stored user is left in place.
   */
  public synchronized void clearFacebookCredentials() {
    maskCurrentCredentials();
    mCachedViewerContext = null;

    mFbSharedPreferences.edit()
        .remove(FB_UID)
        .remove(FB_TOKEN)
        .remove(FB_EXPIRES)
        .remove(FB_SESSION_COOKIES_STRING)
        .remove(FB_SESSION_SECRET)
        .remove(FB_SESSION_KEY)
        .remove(FB_USERNAME).commit();
  }

  public synchronized void beginLogout() {
    mIsLoggingOut = true;
  }

  public synchronized void endLogout() {
    mIsLoggingOut = false;
  }
}
