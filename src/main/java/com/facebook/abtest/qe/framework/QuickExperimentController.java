package com.facebook.abtest.qe.framework;

import com.facebook.abtest.qe.data.QuickExperimentInfo;

import javax.annotation.Nullable;

/**
 * What the app's code asks of quick experiments: the info that applies to a registered
 * experiment now.
 */
public interface QuickExperimentController {
  /**
   * The user's override if there is one, else the server's info; null when the experiment has
   * expired or no info was synced yet. The user counts as exposed to the returned group.
   */
  @Nullable
  QuickExperimentInfo getExperimentInfo(String experimentName);
}
