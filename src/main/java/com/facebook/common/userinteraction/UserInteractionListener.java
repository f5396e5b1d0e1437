package com.facebook.common.userinteraction;

/**
 * Told when the user starts or stops interacting with the app's UI.
 */
public interface UserInteractionListener {
  void onUserInteractionStateChanged(boolean isInteracting);
}
