/*
 * Answers login questions from a cached TriState that is recomputed from shared preferences
 * whenever the stored user or the credentials-mask key changes. The constructor registers a
 * listener on those two keys, and each notification reruns determineWhetherUserIsLoggedIn. That
 * method re-reads the mask and the user, sets the logged-in state, and posts a logged-in or
 * logged-out event on the event bus when an already known state flips. isLoggedIn computes the
 * state on its first call once preferences are initialized, and getViewerContext and
 * getLoggedInUser check it before filling their own caches.
 */
package com.facebook.auth.datastore;

import static com.facebook.auth.prefs.AuthPrefKeys.FB_CREDENTIALS_MASK_KEY;
import static com.facebook.auth.prefs.AuthPrefKeys.FB_LOGGED_IN_USER;

import com.facebook.auth.event.AuthEventBus;
import com.facebook.auth.event.AuthLoggedInEvent;
import com.facebook.auth.event.AuthLoggedOutEvent;
import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.auth.viewercontext.ViewerContextFactory;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.util.StringUtil;
import com.facebook.common.util.TriState;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.FbSharedPreferences.OnSharedPreferenceChangeListener;
import com.facebook.prefs.shared.PrefKey;
import com.facebook.user.model.User;
import com.facebook.user.model.User.Type;
import com.facebook.user.model.UserSerialization;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * AuthDataStore that provides information about the status of the logged in
 * user, which is retrieved from preferences.
 *<p>
 * Instances of this class will register to observe changes to the user prefs.
 */
@ThreadSafe
public class ObservingLoggedInUserAuthDataStore implements LoggedInUserAuthDataStore {
  private static final String IS_USER_LOGGED_IN_PROVIDER_SYNC_FAIL = "logged_in_sync_fail";

  /**
   * Only changes to these two keys reach the listener and trigger a recheck.
   */
  private static final Set<PrefKey> PREF_KEYS = ImmutableSet.of(
      FB_LOGGED_IN_USER,
      FB_CREDENTIALS_MASK_KEY);

  @GuardedBy("this")
  private final FbSharedPreferences mFbSharedPreferences;

  @GuardedBy("this")
  private final ViewerContextFactory mViewerContextFactory;

  @GuardedBy("this")
  private final UserSerialization mUserSerialization;

  @GuardedBy("this")
  private final FbErrorReporter mErrorReporter;

  @GuardedBy("this")
  private final AuthEventBus mAuthEventBus;

  @GuardedBy("this")
  @Nullable
  private ViewerContext mCachedViewerContext;

  @GuardedBy("this")
  @Nullable
  private User mCachedLoggedInUser;

  /**
   * UNSET until the first determination; after that YES exactly when a stored user was
   * deserialized, otherwise NO.
   */
  @GuardedBy("this")
  private TriState mLoggedInState;

  /**
   * Read with a default of true, so a missing mask key counts as masked and isLoggedIn returns
   * false.
   */
  @GuardedBy("this")
  private TriState mCredentialsMasked;

  private final PreferenceChangeListener mPreferenceChangeListener;

  public ObservingLoggedInUserAuthDataStore(
      FbSharedPreferences fbSharedPreferences,
      ViewerContextFactory viewerContextFactory,
      UserSerialization userSerialization,
      FbErrorReporter errorReporter,
      AuthEventBus authEventBus) {
    mFbSharedPreferences = fbSharedPreferences;
    mViewerContextFactory = viewerContextFactory;
    mUserSerialization = userSerialization;
    mErrorReporter = errorReporter;
    mAuthEventBus = authEventBus;

    mCachedViewerContext = null;
    mCachedLoggedInUser = null;
    mLoggedInState = TriState.UNSET;
    mCredentialsMasked = TriState.UNSET;

    mPreferenceChangeListener =  new PreferenceChangeListener();
    mFbSharedPreferences.registerOnSharedPreferenceChangeListener(
        PREF_KEYS, mPreferenceChangeListener);
  }

  @Override
  public synchronized boolean isLoggedIn() {
    // The mask is checked first, so a masked session reads as logged out even when the cached
    // state is YES.
    if (mCredentialsMasked.isSet() && mCredentialsMasked.asBoolean()) {
      return false;
    }
    if (mLoggedInState.isSet()) {
      return mLoggedInState.asBoolean();
    }
    // Returns false while the state stays UNSET, so the next call retries once preferences have
    // loaded.
    if (!mFbSharedPreferences.isInitialized()) {
      return false;
    }
    determineWhetherUserIsLoggedIn();
    return mLoggedInState.asBoolean();
  }

  @Override
  public synchronized boolean isLoggingOut() {
    // Always false; this store keeps no logout-in-progress state.
    return false;
  }

  private synchronized void determineWhetherUserIsLoggedIn() {
    // The old state is kept so events fire only on a change, not on the first determination.
    TriState oldState = mLoggedInState;
    cacheCredentialsMask();
    cacheLoggedInUser();
    boolean isUserSyncd = mCachedLoggedInUser != null;
    mLoggedInState = TriState.valueOf(mCachedLoggedInUser != null);

    if (mCachedLoggedInUser != null) {
      mErrorReporter.putCurrentUserId(mCachedLoggedInUser.getId());
    }

    // With no stored user the viewer context is dropped too, so a later login builds a fresh one.
    if (!isUserSyncd) {
      mCachedViewerContext = null;
      mCachedLoggedInUser = null;
    }

    // Going from YES to NO after the user preference is removed posts AuthLoggedOutEvent; going
    // from UNSET to YES posts nothing.
    if (oldState != TriState.UNSET && oldState != mLoggedInState) {
      if (mLoggedInState == TriState.YES) {
        mAuthEventBus.post(new AuthLoggedInEvent());
      } else {
        mAuthEventBus.post(new AuthLoggedOutEvent());
      }
    }
  }

  @Override
  @Nullable
  public synchronized ViewerContext getViewerContext() {
    if (!isLoggedIn()) {
      return null;
    }
    // Built on first use after the login check and kept until a determination finds no stored
    // user.
    if (mCachedViewerContext == null) {
      cacheViewerContext();
    }
    return mCachedViewerContext;
  }

  @Override
  @Nullable
  public synchronized User getLoggedInUser() {
    if (!isLoggedIn()) {
      return null;
    }
    // Usually filled by the determination; this refills it from preferences if it was dropped.
    if (mCachedLoggedInUser == null) {
      cacheLoggedInUser();
    }
    return mCachedLoggedInUser;
  }

  private void cacheLoggedInUser() {
    String userString = mFbSharedPreferences.getString(FB_LOGGED_IN_USER, null);
    // A missing and an empty stored string both mean no user.
    if (!StringUtil.isEmptyOrNull(userString)) {
      mCachedLoggedInUser = mUserSerialization.deserialize(Type.FACEBOOK, userString);
    } else {
      mCachedLoggedInUser = null;
    }
  }

  private void cacheCredentialsMask() {
    mCredentialsMasked =
        TriState.valueOf(mFbSharedPreferences.getBoolean(FB_CREDENTIALS_MASK_KEY, true));
  }

  private void cacheViewerContext() {
    mCachedViewerContext = mViewerContextFactory.createViewerContext();
  }

  private class PreferenceChangeListener
      implements OnSharedPreferenceChangeListener {
    @Override
    public void onSharedPreferenceChanged(
        FbSharedPreferences fbSharedPreferences,
        PrefKey key) {
      // determineWhetherUserIsLoggedIn is synchronized on the outer instance, so listener
      // callbacks run one at a time with the public getters.
      determineWhetherUserIsLoggedIn();
    }
  }
}
