/*
 * Fixed identity strings for the sample app, gathered into one FbAppType so other code can
 * describe the app as a debug-signed development build of the sample product.
 */
package com.facebook.samples.common.constants;

import com.facebook.base.BuildConstants;
import com.facebook.base.SignatureType;
import com.facebook.config.application.FbAppType;
import com.facebook.config.application.IntendedAudience;
import com.facebook.config.application.Product;

/**
 * Some common constants for the sample app.
 *
 */
public class SampleConstants {
  public static final String SAMPLE_APP_ID = "YOUR_APP_ID";

  public static final String SAMPLE_API_KEY = "YOUR_APP_ID";

  public static final String SAMPLE_APP_SECRET = "YOUR_APP_SECRET";

  public static final String FB_APP_TYPE = "sample";

  public static final String APP_LOGGING_PREFIX = "sampleapp";

  /**
   * Combines the constants above with development audience, sample product and debug signature;
   * the upgrade URL is read from BuildConstants once, when this class is initialized.
   */
  public static final FbAppType SAMPLE_APP_TYPE = new FbAppType(
      FB_APP_TYPE,
      SAMPLE_API_KEY,
      SAMPLE_APP_ID,
      SAMPLE_APP_SECRET,
      "YOUR_CONNECT_SECRET",
      "YOUR_SCREENSHOT_KEY",
      BuildConstants.getUpgradeURL(),
      IntendedAudience.DEVELOPMENT,
      Product.SAMPLE,
      SignatureType.DEBUG);

  public static final String USER_AGENT_STR = "FB/SAMPLE_DEV";

  public static final String PREFS_SERVICE_AUTHORITY = "com.facebook.samples.authorities";
  public static final String PROVIDER_ACCESS_PERMISSION = "com.facebook.samples.permission";
}
