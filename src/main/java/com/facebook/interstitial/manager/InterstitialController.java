package com.facebook.interstitial.manager;

import javax.annotation.Nullable;

/**
 * Shows interstitials: the one with its id, or, when generic, every one of its type. Modules add
 * their controllers to the InterstitialController multibinding, and the manager asks the server
 * which of their interstitials the user may see.
 */
public interface InterstitialController {
  /**
   * The id of the interstitial it shows, or null for a generic controller.
   */
  @Nullable
  String getInterstitialId();

  /**
   * The type whose interstitials it shows whatever their id, or null when it shows one id.
   */
  @Nullable
  String getGenericInterstitialType();
}
