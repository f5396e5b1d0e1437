/*
 * Holds the shared spring configurations for launchables animations. On construction it registers
 * all three with the given registry under readable names. The configs are static, so code can use
 * them without an instance; constructing one only adds them to the registry.
 */
package com.facebook.dash.launchables.util;

import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringConfigRegistry;

public class LaunchablesSpringConfig {

  /**
   * Medium tension, low friction.
   */
  public static final SpringConfig LAUNCHABLES_DEFAULT_SPRING =
      SpringConfig.fromQcTensionAndFriction(40, 7);

  /**
   * Slightly lower tension and higher friction than the default, so reveal and hide motion is a
   * little slower and less bouncy.
   */
  public static final SpringConfig LAUNCHABLES_REVEAL_HIDE_SPRING =
      SpringConfig.fromQcTensionAndFriction(35, 8);

  /**
   * Very high tension, high friction.
   */
  public static final SpringConfig LAUNCHABLES_REORDER_SPRING =
      SpringConfig.fromQcTensionAndFriction(120, 11);

  private final SpringConfigRegistry mSpringConfigRegistry;

  public LaunchablesSpringConfig(SpringConfigRegistry springConfigRegistry) {
    mSpringConfigRegistry = springConfigRegistry;

    mSpringConfigRegistry.addSpringConfig(LAUNCHABLES_DEFAULT_SPRING,
        "Launchables: Default");

    mSpringConfigRegistry.addSpringConfig(LAUNCHABLES_REVEAL_HIDE_SPRING,
        "Launchables: RevealHide");

    mSpringConfigRegistry.addSpringConfig(LAUNCHABLES_REORDER_SPRING,
        "Launchables: Reorder");

  }
}
