package com.facebook.common.userinteraction;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.concurrent.GuardedBy;

/**
 * Knows whether the user is interacting with the app's UI (for example during a touch or scroll),
 * so work can wait until the interaction ends. Its listeners are told of each change.
 */
public class UserInteractionController {
  @GuardedBy("this")
  private final List<UserInteractionListener> mListeners = Lists.newArrayList();
  private volatile boolean mIsUserInteracting;

  public synchronized void addInteractionListener(UserInteractionListener listener) {
    mListeners.add(listener);
  }

  public boolean isUserInteracting() {
    return mIsUserInteracting;
  }

  /**
   * Called by the UI that sees the interaction start and end; listeners are told only of changes.
   */
  public void setUserInteracting(boolean isInteracting) {
    List<UserInteractionListener> listeners;
    synchronized (this) {
      if (mIsUserInteracting == isInteracting) {
        return;
      }
      mIsUserInteracting = isInteracting;
      listeners = ImmutableList.copyOf(mListeners);
    }
    for (UserInteractionListener listener : listeners) {
      listener.onUserInteractionStateChanged(isInteracting);
    }
  }
}
