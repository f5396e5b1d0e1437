package com.facebook.home.redirect;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import com.facebook.content.SecureContextHelperUtil;
import com.facebook.debug.log.BLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Helper class used for redirection from the launcher when the user has the main Facebook app installed.
 */
public class MainAppHelper {
  private static final Class<?> TAG = MainAppHelper.class;

  /**
   * Below API 14, resolveIntentForAction turns each action into an explicit component of the main
   * app instead of returning the package-restricted intent.
   */
  private static final boolean ICS_AND_ABOVE = (Build.VERSION.SDK_INT >= 14);

  @VisibleForTesting
  static final String HOME_API_META_DATA_KEY = "home_api";
  @VisibleForTesting
  static final String WITH_DASH_META_DATA_KEY = "com.facebook.ndash";
  @VisibleForTesting
  static final Integer HOME_API_META_DATA_DEFAULT_VALUE = 1;
  @VisibleForTesting
  static final boolean WITH_DASH_META_DATA_DEFAULT_VALUE = false;

  /**
   * The action used to launch the main app's setup (settings) activity instead of the main app
   * itself.
   */
  @VisibleForTesting
  static final String FACEBOOK_HOME_V2_SETUP_ACTION = "com.facebook.intent.action.HOME_SETUP";
  @VisibleForTesting
  static final String FACEBOOK_HOME_ACTION = "com.facebook.intent.action.HOME";
  @VisibleForTesting
  static final String FACEBOOK_DASH_ACTION = "com.facebook.intent.action.DASH";
  private static final String FACEBOOK_HOME_ALTERNATIVE_ACTION =
      "com.facebook.intent.action.HOME_ALTERNATIVE";
  private static final String FACEBOOK_HOME_FLAG_ACTION =
      "com.facebook.intent.action.HOME_FLAG";

  @VisibleForTesting
  static final String LAUNCH_PACKAGE_META_DATA_KEY = "launch_package";

  /**
   * The value is the launch type's enum name, for example "HOME_BUTTON".
   */
  private static final String LAUNCH_TYPE_EXTRA_KEY = "homeapp_launch_type";

  private final Context mContext;
  private final PackageManager mPackageManager;
  private final SecureContextHelperUtil mSecureContextHelperUtil;
  private final String mMainAppPackageName;
  private final String mCurrentAppPackageName;
  private final HomeServiceClient mHomeServiceClient;

  /**
   * Represents the status of the main app from the perspective of the Home app
   */
  public enum MainAppStatus {
    /**
     * App is installed and signed correctly
     */
    APP_INSTALLED_AND_SIGNED,
    /**
     * App is present but either the signature does not match Home or is missing.  If the signatures
     * are incorrect, redirection to the app will fail.
     */
    APP_INSTALLED_BUT_MISMATCHED,
    /**
     * App is present but disabled.
     */
    APP_DISABLED,
    /**
     * App was not found on the system.
     */
    APP_NOT_PRESENT,
  }

  /**
   * Results from attempting to launch the main app.
   */
  public enum MainAppLaunchResult {
    /**
     * Activity was located and started
     */
    ACTIVITY_STARTED,
    /**
     * Main app was not installed on the system
     */
    APP_NOT_FOUND,
    /**
     * The hook that the Home launcher is attempting to reach was not found on the main app
     */
    ACTIVITY_NOT_FOUND,
    /**
     * Home was not authorized to start the main app activity due to security configurations
     */
    SECURITY_EXCEPTION,
    /**
     * Main app is installed but disabled
     */
    APP_DISABLED
  }

  /**
   * Types of versions for drivers of the main app
   */
  @VisibleForTesting
  enum MainAppVersionType {
    NO_DASH,
    WITH_DASH,
    /**
     * Returned when the main app's package info cannot be read at all.
     */
    UNKNOWN
  }

  /**
   * Types of redirect cases
   */
  public enum MainAppLaunchType {
    /**
     * A redirect at the request of the user, through the Home button.
     */
    HOME_BUTTON,
    /**
     * A redirect at the request of the user through the launcher icon
     */
    LAUNCHER_ICON,
    /**
     * A redirect from an Out-Of-Box experience step.
     */
    OOBE,
  }

  // This constructor needs to stay public for auto-magic injection
  @Inject
  public MainAppHelper(Context context, HomeServiceClient homeServiceClient) {
    mContext = context;
    mPackageManager = mContext.getPackageManager();
    // This is null if the current app's manifest lacks launch_package. The int and boolean
    // meta-data readers then fail their checkNotNull on the package name.
    mMainAppPackageName = getMetaDataStringValueForKey(LAUNCH_PACKAGE_META_DATA_KEY);
    mCurrentAppPackageName = mContext.getPackageName();
    mHomeServiceClient = homeServiceClient;
    mSecureContextHelperUtil = new SecureContextHelperUtil(
        mPackageManager,
        mContext.getApplicationInfo());

    // Binding is requested as soon as the helper is built, so every new instance asks again.
    mHomeServiceClient.maybeBindService(mContext);
  }

  public String getMainAppPackageName() {
    return mMainAppPackageName;
  }

  public String getCurrentAppPackageName() {
    return mCurrentAppPackageName;
  }

  /**
   * Maps checkSignatures onto a status. Only a signature match goes on to check whether the app is
   * enabled. Unsigned on either side counts as a mismatch, and any unrecognised result code
   * throws.
   */
  public MainAppStatus getMainAppStatus() {
    int packageSignatureMatchResult =
        mPackageManager.checkSignatures(getCurrentAppPackageName(), getMainAppPackageName());

    MainAppStatus status;
    switch (packageSignatureMatchResult) {
    case PackageManager.SIGNATURE_NO_MATCH:
      status = MainAppStatus.APP_INSTALLED_BUT_MISMATCHED;
      break;
    case PackageManager.SIGNATURE_MATCH:
      ApplicationInfo appInfo;
      try {
        // The package can be removed between the signature check and this lookup, so
        // NameNotFoundException falls back to APP_NOT_PRESENT.
        appInfo = mPackageManager.getApplicationInfo(getMainAppPackageName(), 0);
        status = appInfo.enabled ? MainAppStatus.APP_INSTALLED_AND_SIGNED :
            MainAppStatus.APP_DISABLED;
      } catch (PackageManager.NameNotFoundException e) {
        status = MainAppStatus.APP_NOT_PRESENT;
      }
      break;
    case PackageManager.SIGNATURE_NEITHER_SIGNED:
    case PackageManager.SIGNATURE_SECOND_NOT_SIGNED:
    case PackageManager.SIGNATURE_FIRST_NOT_SIGNED:
      status = MainAppStatus.APP_INSTALLED_BUT_MISMATCHED;
      break;
    case PackageManager.SIGNATURE_UNKNOWN_PACKAGE:
      status = MainAppStatus.APP_NOT_PRESENT;
      break;
    default:
      throw new RuntimeException("Unexpected signature matching result: " +
          packageSignatureMatchResult);
    }

    return status;
  }

  public boolean getMainAppHomeLaunchIntentFlagPresent() {
    return isActionHandledByMainAppActivity(FACEBOOK_HOME_FLAG_ACTION);
  }

  public Intent getMainAppHomeLaunchIntent() {
    return resolveIntentForAction(FACEBOOK_HOME_ACTION);
  }

  public Intent getMainAppAlternativeHomeLaunchIntent() {
    return resolveIntentForAction(FACEBOOK_HOME_ALTERNATIVE_ACTION);
  }

  private Intent getMainAppV2SettingsLaunchIntent() {
    return resolveIntentForAction(FACEBOOK_HOME_V2_SETUP_ACTION);
  }

  /**
   * Only a signed and enabled main app is actually launched. Every other status maps straight to a
   * result without calling startActivity.
   */
  public MainAppLaunchResult launchMainAppIntentHandler(MainAppLaunchType launchType) {

    MainAppLaunchResult result;

    MainAppStatus status = getMainAppStatus();

    switch (status) {
    case APP_NOT_PRESENT:
      result = MainAppLaunchResult.APP_NOT_FOUND;
      break;
    case APP_INSTALLED_BUT_MISMATCHED:
      result = MainAppLaunchResult.SECURITY_EXCEPTION;
      break;
    case APP_INSTALLED_AND_SIGNED:
      if (mainAppHasV1Launcher()) {
        result = launchMainAppV1IntentHandler(launchType);
      } else {
        result = launchMainAppV2IntentHandler(launchType);
      }
      break;
    case APP_DISABLED:
      result = MainAppLaunchResult.APP_DISABLED;
      break;
    default:
      throw new RuntimeException("Unexpected main app status check result: " + status);
    }

    return result;
  }

  /**
   * The HOME action is tried only when the main app also handles HOME_FLAG. Any exception from
   * that attempt is swallowed so the alternative action still gets a chance. Exceptions from the
   * alternative other than ActivityNotFoundException and SecurityException propagate.
   */
  private MainAppLaunchResult launchMainAppV1IntentHandler(MainAppLaunchType launchType) {

    MainAppLaunchResult launchResult;


    // Try the home launch activity first...
    if (getMainAppHomeLaunchIntentFlagPresent()) {
      Intent launchIntent = getMainAppHomeLaunchIntent();
      if (launchIntent == null) {
          // fall through to next launch attempt
      } else {
        try {
          launchIntent.putExtra(LAUNCH_TYPE_EXTRA_KEY, launchType.toString());
          mContext.startActivity(launchIntent);
          return MainAppLaunchResult.ACTIVITY_STARTED;
        } catch (Exception ex) {
          // fall through to next launch attempt
        }
      }
    }
    Intent launchIntent = getMainAppAlternativeHomeLaunchIntent();
    if (launchIntent == null) {
      launchResult = MainAppLaunchResult.ACTIVITY_NOT_FOUND;
    } else {
      try {
        launchIntent.putExtra(LAUNCH_TYPE_EXTRA_KEY, launchType.toString());
        mContext.startActivity(launchIntent);
        launchResult = MainAppLaunchResult.ACTIVITY_STARTED;
      } catch (ActivityNotFoundException anfEx) {
        launchResult = MainAppLaunchResult.ACTIVITY_NOT_FOUND;
      } catch (SecurityException sx) {
        launchResult = MainAppLaunchResult.SECURITY_EXCEPTION;
      }
    }

    return launchResult;
  }

  /**
   * Uses only the setup action, with no fallback. A missing setup activity reports
   * ACTIVITY_NOT_FOUND.
   */
  private MainAppLaunchResult launchMainAppV2IntentHandler(MainAppLaunchType launchType) {

    MainAppLaunchResult launchResult;

    // If there is no main app settings activity, we have problems!
    Intent launchIntent = getMainAppV2SettingsLaunchIntent();
    if (launchIntent == null) {
      launchResult = MainAppLaunchResult.ACTIVITY_NOT_FOUND;
    } else {
      try {
        launchIntent.putExtra(LAUNCH_TYPE_EXTRA_KEY, launchType.toString());
        mContext.startActivity(launchIntent);
        launchResult = MainAppLaunchResult.ACTIVITY_STARTED;
      } catch (ActivityNotFoundException anfEx) {
        launchResult = MainAppLaunchResult.ACTIVITY_NOT_FOUND;
      } catch (SecurityException sx) {
        launchResult = MainAppLaunchResult.SECURITY_EXCEPTION;
      }
    }

    return launchResult;
  }

  public boolean mainAppHasV1Launcher() {
    // The V1 launcher is used only when the main app is a dash-enabled version whose activities
    // handle both the HOME and DASH actions, and whose declared home API version is 1 or less.
    if ((MainAppHelper.MainAppVersionType.WITH_DASH == getMainAppVersionType()
        && isActionHandledByMainAppActivity(FACEBOOK_HOME_ACTION)
        && isActionHandledByMainAppActivity(FACEBOOK_DASH_ACTION))) {

      // Never null here, since both branches of the reader return a boxed int. A missing key gives
      // 1 and selects V1, while a declared value of 2 or more selects V2.
      Integer fb4aLauncherApiVersion = getMetadataIntValueForKey(mMainAppPackageName,
          HOME_API_META_DATA_KEY, HOME_API_META_DATA_DEFAULT_VALUE);
      BLog.d(TAG, "Detected launcher flag: %s", fb4aLauncherApiVersion);
      return (fb4aLauncherApiVersion == null || fb4aLauncherApiVersion <= 1);
    }

    return false;
  }

  /**
   * Reads and returns a {@link String} meta data entry of the current app.
   *
   * @param key the key of the meta data.
   * @return the value of the meta data entry or NULL if not defined.
   */
  @Nullable
  private String getMetaDataStringValueForKey(String key) {
    // Reads this app's own meta-data. The constructor uses it to find the main app package name.
    return getMetaDataStringValueForKey(mContext.getPackageName(), key);
  }

  /**
   * @param packageName packageName Name of a package to interrogate
   * @param key         key Key of metadata to retrieve
   * @return The <meta-data> value associated with specified metadata key for a given package,
   * or {@code null} if not set.
   */
  @Nullable
  private String getMetaDataStringValueForKey(String packageName, String key) {
    Preconditions.checkNotNull(packageName);
    Preconditions.checkNotNull(key);

    Bundle appMetaData = getApplicationMetaData(packageName);
    return (appMetaData != null ? appMetaData.getString(key) : null);
  }

  /**
   * @param packageName  packageName Name of a package to interrogate
   * @param key          key Key of metadata to retrieve
   * @param defaultValue defaultValue Default value to return if not found
   * @return The <meta-data> value associated with specified metadata key for a given package,
   * if set.
   */
  private Boolean getMetaDataBooleanValueForKey(
      String packageName,
      String key,
      Boolean defaultValue) {
    Preconditions.checkNotNull(packageName);
    Preconditions.checkNotNull(key);
    Preconditions.checkNotNull(defaultValue);

    Bundle appMetaData = getApplicationMetaData(packageName);
    return appMetaData != null ? appMetaData.getBoolean(key, defaultValue) : defaultValue;
  }

  /**
   * @param packageName  packageName Name of a package to interrogate
   * @param key          key Key of metadata to retrieve
   * @param defaultValue defaultValue Default value to return if not found
   * @return The <meta-data> value associated with specified metadata key for a given package,
   * if set, otherwise the default value.
   */
  @Nullable
  private Integer getMetadataIntValueForKey(
      String packageName,
      String key,
      Integer defaultValue) {
    Preconditions.checkNotNull(packageName);
    Preconditions.checkNotNull(key);
    Preconditions.checkNotNull(defaultValue);

    Bundle appMetaData = getApplicationMetaData(packageName);
    return (appMetaData != null ? appMetaData.getInt(key, defaultValue) : defaultValue);
  }

  /**
   * @param packageName packageName Name of a package to interrogate
   * @return Bundle containing metadata for specified application, if found,
   * otherwise {@code null}.
   */
  @Nullable
  private Bundle getApplicationMetaData(String packageName) {
    // A missing package is logged and yields null. The boolean and int readers then return their
    // default, and the string reader returns null.
    try {
      ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(packageName,
          PackageManager.GET_META_DATA);
      return appInfo != null ? appInfo.metaData : null;
    } catch (PackageManager.NameNotFoundException e) {
      BLog.e(TAG, "Error reading <meta-data> from AndroidManifest.xml.", e);
    }
    return null;
  }

  /**
   * Returns UNKNOWN when the main app's package info is missing or unreadable; any Throwable is
   * caught. Otherwise the dash flag decides, and an absent flag gives NO_DASH.
   */
  @VisibleForTesting
  protected MainAppVersionType getMainAppVersionType() {
    // Dash support is declared by the main app through a boolean <meta-data> entry.
    boolean containsAppWithDashSupport;
    try {
      final PackageInfo packageInfo =
          mContext.getPackageManager().getPackageInfo(mMainAppPackageName , 0);
      if (packageInfo == null) {
        return MainAppVersionType.UNKNOWN;
      }
    }  catch (PackageManager.NameNotFoundException e) {
      return MainAppVersionType.UNKNOWN;
    } catch (Throwable e) {
      BLog.e(TAG, "Could not get version code for fb4a ", e);
      return MainAppVersionType.UNKNOWN;
    }
    containsAppWithDashSupport =
        getMetaDataBooleanValueForKey(mMainAppPackageName, WITH_DASH_META_DATA_KEY,
        WITH_DASH_META_DATA_DEFAULT_VALUE);
    return containsAppWithDashSupport ?
        MainAppVersionType.WITH_DASH : MainAppVersionType.NO_DASH;
  }

  /**
   * On API 14 and above, this returns the package-restricted intent without checking that anything
   * handles it. A non-null result therefore does not guarantee startActivity succeeds, so callers
   * catch ActivityNotFoundException. Below API 14 it returns null when no main app activity
   * matches.
   */
  private Intent resolveIntentForAction(String aString) {
    Intent result = new Intent(aString)
        .setPackage(mMainAppPackageName)
        .addCategory(Intent.CATEGORY_DEFAULT);

    // Before ICS, resolve the action to an explicit component of the main app.
    if (!ICS_AND_ABOVE) {
      List<ResolveInfo> resolveInfoList = mPackageManager.queryIntentActivities(result, 0);
      for (ResolveInfo rInfo : resolveInfoList) {
        // Only the first matching activity from the main app package is used.
        if (mMainAppPackageName.equals(rInfo.activityInfo.packageName)) {
          return new Intent(aString)
              .setComponent(new ComponentName(
                  rInfo.activityInfo.packageName,
                  rInfo.activityInfo.name))
              .addCategory(Intent.CATEGORY_DEFAULT);
        }
      }

      return null;
    }

    return result;
  }

  /**
   * True only when at least one activity returned by getSafeActivitiesForIntent belongs to the
   * main app package. An empty result gives false.
   */
  @VisibleForTesting
  boolean isActionHandledByMainAppActivity(String pAction) {
    Intent intent = new Intent(pAction)
        .setPackage(mMainAppPackageName)
        .addCategory(Intent.CATEGORY_DEFAULT);

    boolean isHandled = false;
    Iterable<ActivityInfo> safeActivities =
        mSecureContextHelperUtil.getSafeActivitiesForIntent(intent);
    for (ActivityInfo aInfo : safeActivities) {
      if (mMainAppPackageName.equals(aInfo.packageName)) {
        isHandled = true;
        break;
      }
    }

    return isHandled;
  }
}
