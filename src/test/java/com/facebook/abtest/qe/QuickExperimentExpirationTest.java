/*
 * Tests how QuickExperimentExpirationStrategy judges whether a registered experiment has expired,
 * using experiments registered through QuickExperimentTestApp. TTLs are set relative to how long
 * ago the app was built, so one experiment is an hour inside its TTL and one an hour past it. The
 * tests cover the override set by method or by preference, an experiment disabled for a product,
 * an unregistered name, and a name registered twice.
 */
package com.facebook.abtest.qe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.abtest.qe.data.QuickExperimentConfigPrefKeys;
import com.facebook.abtest.qe.framework.QuickExperimentController;
import com.facebook.abtest.qe.registry.QuickExperimentSpecification;
import com.facebook.common.manifest.AppBuildInfo;
import com.facebook.common.time.Clock;
import com.facebook.config.application.Product;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuickExperimentExpirationTest {
  /**
   * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
   */
  private static final long HOUR = 60 * 60 * 1000;

  /** How long ago the app was built, as its package tells. */
  private long mBuildAge;

  @Before
  public void setUp() {
    FbInjector injector = FbInjector.get(RuntimeEnvironment.getApplication());
    // With build age as clock now minus build time, a TTL of mBuildAge + HOUR runs out an hour
    // from now, and mBuildAge - HOUR ran out an hour ago.
    mBuildAge = injector.getInstance(Clock.class).now()
        - injector.getInstance(AppBuildInfo.class).buildUTCTimestamp;
  }

  private static QuickExperimentSpecification spec(String name, long ttl, Product... disabled) {
    // The third argument is left null; the varargs products become the disabled set, and Set.of
    // throws if a product is listed twice.
    return new QuickExperimentSpecification(name, ttl, null, Set.of(disabled));
  }

  @Test
  public void anExperimentPastItsTtlSinceTheBuildIsExpiredUntilTheOverrideSaysOtherwise() {
    FbInjector injector = QuickExperimentTestApp.register(
        spec("live", mBuildAge + HOUR), spec("old", mBuildAge - HOUR));
    QuickExperimentExpirationStrategy strategy =
        injector.getInstance(QuickExperimentExpirationStrategy.class);
    assertFalse(strategy.isExperimentExpired("live"));
    assertTrue(strategy.isExperimentExpired("old"));

    // Under a one-hour override, "old" no longer counts as expired, though its own TTL has passed.
    strategy.setExperimentTTLOverride(HOUR);
    assertFalse(strategy.isExperimentExpired("old"));

    // Writing the current time less one millisecond under the override preference key turns "live"
    // expired, so the strategy reads this preference as well as the in-memory override.
    injector.getInstance(FbSharedPreferences.class).edit()
        .putLong(QuickExperimentConfigPrefKeys.QE_EXPIRE_TTL_MS_OVERRIDE,
            System.currentTimeMillis() - 1)
        .commit();
    assertTrue(strategy.isExperimentExpired("live"));

    // Setting the override to -1 makes both experiments follow their own TTLs again.
    strategy.setExperimentTTLOverride(-1);
    assertFalse(strategy.isExperimentExpired("live"));
    assertTrue(strategy.isExperimentExpired("old"));
  }

  @Test
  public void anExperimentDisabledInThisProductIsAlwaysExpiredAndAnUnknownOneIsRefused() {
    FbInjector injector = QuickExperimentTestApp.register(
        spec("disabled", mBuildAge + HOUR, Product.SAMPLE));
    QuickExperimentExpirationStrategy strategy =
        injector.getInstance(QuickExperimentExpirationStrategy.class);
    // Even with an hour left on its TTL and an override set, the experiment must read as expired,
    // and the controller must hand out no info for it.
    strategy.setExperimentTTLOverride(HOUR);
    assertTrue(strategy.isExperimentExpired("disabled"));
    assertNull(injector.getInstance(QuickExperimentController.class).getExperimentInfo("disabled"));
    try {
      // Only names from a registered holder are accepted; any other name throws
      // IllegalStateException with exactly this message.
      strategy.isExperimentExpired("unregistered");
      fail();
    } catch (IllegalStateException expected) {
      assertEquals("The experiment wasn't registered", expected.getMessage());
    }
  }

  @Test
  public void twoSpecificationsOfOneExperimentAreRefused() {
    try {
      // Both register and getInstance are inside the try, so the test passes whichever of the two
      // throws.
      QuickExperimentTestApp.register(spec("twice", HOUR), spec("twice", HOUR))
          .getInstance(QuickExperimentExpirationStrategy.class);
      fail();
    } catch (IllegalStateException expected) {
    }
  }
}
