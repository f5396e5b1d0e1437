/*
 * Relays the lifecycle of settings screens to the listeners bound in the injector, in the same
 * order FbFragmentActivity uses. It lacks that class's disposables, new-intent hook and runtime
 * listener additions. The listener set is read once in onCreate and used unchanged after that.
 */
package com.facebook.base.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.facebook.common.activitylistener.FbActivityListener;
import com.facebook.inject.FbInjector;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Base of the app's settings screens: a PreferenceActivity that, like FbFragmentActivity, tells the
 * FbActivityListeners bound in the injector of its lifecycle and builds its content in
 * onActivityCreate.
 */
public class FbPreferenceActivity extends PreferenceActivity {
  /**
   * Empty until onCreate, so a callback before it notifies no one instead of failing on null.
   */
  private Set<FbActivityListener> mListeners = ImmutableSet.of();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    mListeners = getInjector().getSet(FbActivityListener.class);
    for (FbActivityListener listener : mListeners) {
      listener.onBeforeSuperOnCreate(this, savedInstanceState);
    }
    super.onCreate(savedInstanceState);
    // A listener may finish the activity in onBeforeSuperOnCreate; then onActivityCreate is
    // skipped and no content is built.
    if (!isFinishing()) {
      onActivityCreate(savedInstanceState);
    }
  }

  protected void onActivityCreate(Bundle savedInstanceState) {
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Every listener gets onActivated before any listener gets onResume.
    for (FbActivityListener listener : mListeners) {
      listener.onActivated(this);
    }
    for (FbActivityListener listener : mListeners) {
      listener.onResume(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    for (FbActivityListener listener : mListeners) {
      listener.onPause(this);
    }
  }

  @Override
  protected void onDestroy() {
    // Listeners hear onDestroy before the framework's onDestroy runs.
    for (FbActivityListener listener : mListeners) {
      listener.onDestroy(this);
    }
    super.onDestroy();
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    for (FbActivityListener listener : mListeners) {
      listener.onUserInteraction(this);
    }
  }

  public FbInjector getInjector() {
    return FbInjector.get(this);
  }
}
