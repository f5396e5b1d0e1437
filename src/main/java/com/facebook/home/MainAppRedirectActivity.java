/*
 * Decides on each resume whether to hand off to the main app, go back to HomeActivity, or show an
 * error screen with one action button. The main app's status comes from MainAppHelper. If the app
 * is missing but this app is the default home and HomeActivity is enabled, a spinner shows while
 * it waits up to five seconds, or for a package add or replace broadcast, and then retries once.
 * Launch failures disable HomeActivity and set error text. The button then either opens the main
 * app's system settings or its store listing. mWaitingForUpgrade guards the receiver and the retry
 * callback.
 */
package com.facebook.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.R;
import com.facebook.home.intent.ComponentNameHelper;
import com.facebook.home.intent.HomeAppIntentOwnershipHelper;
import com.facebook.home.redirect.MainAppHelper;
import com.facebook.home.services.HomeIntentService;
import com.facebook.home.ui.CustomFontUtil;
import com.facebook.inject.FbInjector;

public class MainAppRedirectActivity extends Activity {
  /**
   * The package name is appended to this stub; the web stub below is used only when nothing
   * handles the market scheme.
   */
  private static final String MARKET_URL_STUB = "market://details?id=";
  private static final String MARKET_APP_PACKAGE = "com.facebook.katana";
  private static final String WEB_MARKET_URL_STUB =
      "http://play.google.com/store/apps/details?id=";
  /**
   * Five seconds: how long postDelayedErrorHandling waits for a package broadcast before retrying
   * anyway.
   */
  private static final int APP_UPGRADE_DELAY_MS = 5000;
  /**
   * Boolean extra read in onCreate; when true, a working main app sends the user back to
   * HomeActivity instead of launching the app.
   */
  static final String REDIRECT_TO_HOME_EXTRA = "com.facebook.intent.extra.INNER_REDIRECT";

  private final Handler mHandler = new Handler();
  /**
   * One runnable instance is kept so removeCallbacks can cancel exactly the retry that was posted.
   */
  private final MainAppRestartRunnable mRetryRunnable = new MainAppRestartRunnable();

  /**
   * Cleared by handleLaunchResult, so after any launch attempt the activity no longer redirects to
   * HomeActivity.
   */
  private boolean mRedirectBackToHomeActivity;
  /**
   * True only while the upgrade receiver is registered and the retry is posted; it decides whether
   * onDestroy and retryStartingMainApp must undo both.
   */
  private boolean mWaitingForUpgrade = false;
  private ComponentNameHelper mIntentHolderComponentNameHelper;
  private HomeAppIntentOwnershipHelper mHomeAppIntentOwnershipHelper;
  private MainAppHelper mMainAppHelper;
  private UpgradeBroadcastReceiver mUpgradeBroadcastReceiver;
  private CustomFontUtil mCustomFontUtil;
  private ViewGroup mActionContainer;
  private Button mActionButton;
  private ProgressBar mProgressBar;
  private TextView mErrorText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.launcher_screen);

    mCustomFontUtil = new CustomFontUtil(this);
    mActionContainer = (ViewGroup) findViewById(R.id.launcher_action_container);
    mProgressBar = (ProgressBar) findViewById(R.id.spinner);
    mActionButton = (Button) findViewById(R.id.apk_play_link);
    mActionButton.setTypeface(mCustomFontUtil.getBoldTypeface());
    mActionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        redirectToGetFunctionalFacebookApp();
      }
    });

    mErrorText = (TextView) findViewById(R.id.error_text);
    mErrorText.setTypeface(mCustomFontUtil.getRegularTypeface());

    // Tracks the enabled state of this app's HomeActivity component; each error path disables it
    // and the disabled-app button enables it again.
    mIntentHolderComponentNameHelper = new ComponentNameHelper(
        getPackageManager(), new ComponentName(this, HomeActivity.class));
    mMainAppHelper = FbInjector.get(this).getInstance(MainAppHelper.class);

    mHomeAppIntentOwnershipHelper = new HomeAppIntentOwnershipHelper(
        getApplicationContext(), getPackageManager());
    // The receiver reacts only to broadcasts about the main app's package, as reported by
    // MainAppHelper.
    mUpgradeBroadcastReceiver = new UpgradeBroadcastReceiver(mMainAppHelper.getMainAppPackageName());

    // If this app no longer holds the default home intent, or its home
    // component is disabled, record that it is not the home intent owner.
    checkForHomeIntentOwnershipAtLaunch();

    mRedirectBackToHomeActivity = getIntent().getBooleanExtra(REDIRECT_TO_HOME_EXTRA, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // While waiting for an upgrade a resume does nothing, so a second wait with a second receiver
    // registration cannot start.
    if (!mWaitingForUpgrade) {
      tryToStartMainApp();
    }
  }

  @Override
  protected void onDestroy() {
    // Unregister and cancel only when the wait was set up; unregisterReceiver throws
    // IllegalArgumentException for a receiver that is not registered.
    if (mWaitingForUpgrade) {
      unregisterReceiver(mUpgradeBroadcastReceiver);
      mHandler.removeCallbacks(mRetryRunnable);
      mWaitingForUpgrade = false;
    }
    super.onDestroy();
  }

  private void tryToStartMainApp() {
    // Statuses other than the two named, such as a disabled app, still try a launch and let the
    // launch result choose the error screen.
    switch (mMainAppHelper.getMainAppStatus()) {
      case APP_INSTALLED_AND_SIGNED:
        runIntendedRedirection();
        break;
      case APP_NOT_PRESENT:
        postDelayedErrorHandling();
        break;
      default:
        launchMainAppFromLauncherIcon();
        break;
    }
  }

  /**
   * Called by the timeout or by the broadcast; whichever comes first clears the flag and tears
   * down both, so the other becomes a no-op. It never waits again: a still-missing app falls to
   * the default branch and its launch result shows the error.
   */
  private void retryStartingMainApp() {
    if (mWaitingForUpgrade) {
      mWaitingForUpgrade = false;
      mHandler.removeCallbacks(mRetryRunnable);
      unregisterReceiver(mUpgradeBroadcastReceiver);
      switch (mMainAppHelper.getMainAppStatus()) {
        case APP_INSTALLED_AND_SIGNED:
          runIntendedRedirection();
          break;
        default:
          launchMainAppFromLauncherIcon();
          break;
      }
    }
  }

  /**
   * When true, this only happens on the first attempt, because handleLaunchResult clears the flag
   * after any launch.
   */
  private void runIntendedRedirection() {
    if (mRedirectBackToHomeActivity) {
      // Return to home and finish this activity, so the user does not cycle
      // from one activity to the next.
      startActivity(new Intent(this, HomeActivity.class));
      finish();
    } else {
      // Start up the main app.
      launchMainAppFromLauncherIcon();
    }
  }

  private class MainAppRestartRunnable implements Runnable {
    @Override
    public void run() {
      retryStartingMainApp();
    }
  }

  /**
   * Every launch goes through the launcher-icon launch type, and its result decides whether this
   * activity finishes or shows an error.
   */
  private void launchMainAppFromLauncherIcon() {
    handleLaunchResult(
        mMainAppHelper.launchMainAppIntentHandler(MainAppHelper.MainAppLaunchType.LAUNCHER_ICON));
  }

  private void postDelayedErrorHandling() {
    // The wait only makes sense while this app is the default home with HomeActivity enabled;
    // otherwise the missing-app error shows at once.
    if (mIntentHolderComponentNameHelper.getComponentEnabled() &&
        mHomeAppIntentOwnershipHelper.getCurrentAppHoldsHomeDefault()) {
      setShowProgressBar(true);
      mWaitingForUpgrade = true;

      IntentFilter packageUpgradeIntentFilter = new IntentFilter();
      packageUpgradeIntentFilter.addDataScheme("package");
      packageUpgradeIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
      packageUpgradeIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);

      // The timeout is posted before the receiver is registered; both are removed together by
      // retryStartingMainApp or onDestroy.
      mHandler.postDelayed(mRetryRunnable, APP_UPGRADE_DELAY_MS);
      registerReceiver(mUpgradeBroadcastReceiver, packageUpgradeIntentFilter);
    } else {
      onAppNotFound();
    }
  }

  private class UpgradeBroadcastReceiver extends BroadcastReceiver {
    private final String mTrackedPackageName;

    public UpgradeBroadcastReceiver(String trackedPackageName) {
      mTrackedPackageName = trackedPackageName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // A package broadcast's data string has the form "package:a.b", so endsWith("a.b") picks out
      // the tracked package.
      if ((Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) ||
          Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) &&
          intent.getDataString() != null &&
          intent.getDataString().endsWith(mTrackedPackageName)){
        retryStartingMainApp();
      }
    }
  }

  private void handleLaunchResult(MainAppHelper.MainAppLaunchResult result) {
    // Reset before handling, so later attempts from onResume launch the main app instead of
    // redirecting to HomeActivity.
    mRedirectBackToHomeActivity = false;

    // Only ACTIVITY_STARTED finishes; each error case keeps the activity open with text and a
    // button matching the failure.
    switch (result) {
        case ACTIVITY_STARTED:
          finish();
          break;
        case ACTIVITY_NOT_FOUND:
          onActivityNotFound();
          break;
        case SECURITY_EXCEPTION:
          onSecurityException();
          break;
        case APP_DISABLED:
          onAppDisabled();
          break;
        case APP_NOT_FOUND:
          onAppNotFound();
          break;
      }
  }

  /**
   * Each error handler hides the spinner, disables HomeActivity so this app stops acting as home,
   * and sets a matching button label and message.
   */
  private void onAppDisabled() {
    setShowProgressBar(false);
    mIntentHolderComponentNameHelper.setComponentEnabled(false);
    mActionButton.setText(R.string.app_disabled_button_text);
    mErrorText.setText(R.string.app_disabled);
  }

  private void onAppNotFound() {
    setShowProgressBar(false);
    mIntentHolderComponentNameHelper.setComponentEnabled(false);
    mActionButton.setText(R.string.app_missing_button_text);
    mErrorText.setText(R.string.app_missing);
  }

  private void onSecurityException() {
    setShowProgressBar(false);
    mIntentHolderComponentNameHelper.setComponentEnabled(false);
    mActionButton.setText(R.string.app_security_mismatch_button_text);
    mErrorText.setText(R.string.app_security_mismatch);
  }

  private void onActivityNotFound() {
    setShowProgressBar(false);
    mIntentHolderComponentNameHelper.setComponentEnabled(false);
    mActionButton.setText(R.string.app_outdated_button_text);
    mErrorText.setText(R.string.app_outdated);
  }

  private void redirectToGetFunctionalFacebookApp() {
    // A disabled main app cannot be fixed from the store, so HomeActivity is enabled again and the
    // app's system details screen opens for the user to re-enable it.
    if (mMainAppHelper.getMainAppStatus() == MainAppHelper.MainAppStatus.APP_DISABLED) {
      mIntentHolderComponentNameHelper.setComponentEnabled(true);
      Intent actionIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          .setData(Uri.fromParts("package", mMainAppHelper.getMainAppPackageName(), null));

      Toast.makeText(this, R.string.app_reenable_toast, Toast.LENGTH_LONG).show();
      startActivity(actionIntent);
      finish();
    } else {
      launchMarketIntent();
    }
  }

  /**
   * Tries the market scheme first; if no activity handles it, the web store URL is opened instead,
   * and this activity finishes in both cases.
   */
  private void launchMarketIntent() {
    try {
      Intent appMarketIntent =
          new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL_STUB + MARKET_APP_PACKAGE))
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(appMarketIntent);
    } catch (ActivityNotFoundException exception) {
      Intent appMarketWebIntent =
          new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_MARKET_URL_STUB + MARKET_APP_PACKAGE))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(appMarketWebIntent);
    }
    finish();
  }

  private void setShowProgressBar(boolean showProgress) {
    // The spinner and the action container are always shown one at a time: exactly one of them is
    // visible.
    mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
    mActionContainer.setVisibility(!showProgress ? View.VISIBLE : View.INVISIBLE);
  }

  private void checkForHomeIntentOwnershipAtLaunch() {
    if ((!mHomeAppIntentOwnershipHelper.getCurrentAppHoldsHomeDefault() ||
        !mIntentHolderComponentNameHelper.getComponentEnabled())) {
      // The service is told this app is not the home intent owner through the
      // "is_owner_of_home_intent" extra set to false; nothing is sent when it does own it.
      Intent homeServiceIntent = new Intent("set_home_intent_ownership_pref");
      homeServiceIntent.setClass(this, HomeIntentService.class);
      Bundle extras = new Bundle();
      extras.putBoolean("is_owner_of_home_intent", false);
      homeServiceIntent.putExtras(extras);
      startService(homeServiceIntent);
    }
  }
}
