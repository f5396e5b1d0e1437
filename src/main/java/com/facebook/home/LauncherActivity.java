/*
 * Decides what to show when the launcher icon is tapped: it asks AppStatusChecker to start the
 * target app and closes itself once an activity has started. If the app is absent while an install
 * is in progress, it shows a spinner and waits for a package broadcast or a timeout, then checks
 * once more. Any other outcome shows a message and a button that either re-enables a component and
 * opens the app's settings, or opens the store listing. The isPolling flag links waiting, the
 * check on resume and cleanup, so the receiver is only unregistered while it is registered.
 */
package com.facebook.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.home.apps.InstallStatusTracker;
import com.facebook.home.apps.LauncherComponentManager;
import com.facebook.home.ui.FontProvider;

public class LauncherActivity extends Activity {
  private LauncherComponentManager componentManager;
  private InstallStatusTracker installTracker;
  private PackageChangeReceiver packageReceiver;
  private AppStatusChecker statusChecker;

  private final Handler handler = new Handler();
  private ProgressBar progressBar;
  private Button playLinkButton;
  private TextView errorText;
  private ViewGroup actionContainer;

  private FontProvider fontProvider;

  /**
   * True only between registering the package receiver and unregistering it; each unregister path
   * checks it first.
   */
  private boolean isPolling = false;
  private final TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this);

  /**
   * APP_NOT_FOUND is routed to waitForInstall instead of straight to the missing screen, because
   * the app may still be installing.
   */
  private void refreshStatus() {
    LaunchResult result = this.statusChecker.launch(LauncherTargets.LAUNCHER_ICON);
    if (result == LaunchResult.ACTIVITY_STARTED) {
      finish();
    } else if (result == LaunchResult.APP_NOT_FOUND) {
      waitForInstall();
    } else {
      showStatus(result);
    }
  }

  /**
   * Any result not listed leaves the screen as it is.
   */
  private void showStatus(LaunchResult launchResult) {
    switch (launchResult) {
      case ACTIVITY_STARTED:
        finish();
        return;
      case ACTIVITY_NOT_FOUND:
        showOutdated();
        return;
      case SECURITY_EXCEPTION:
        showSecurityMismatch();
        return;
      case APP_DISABLED:
        showDisabled();
        return;
      case APP_NOT_FOUND:
        showMissing();
        return;
      default:
        return;
    }
  }

  /**
   * The spinner and the action container are never shown together.
   */
  private void setLoading(boolean isLoading) {
    this.progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    this.actionContainer.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * Repeated calls do nothing once the flag is cleared, so a second trigger never unregisters the
   * receiver twice, which Android rejects with an exception. The re-check goes through showStatus,
   * not refreshStatus, so a second APP_NOT_FOUND shows the missing screen instead of waiting
   * again.
   */
  final void stopWaiting() {
    if (this.isPolling) {
      this.isPolling = false;
      this.handler.removeCallbacks(this.timeoutRunnable);
      unregisterReceiver(this.packageReceiver);
      showStatus(this.statusChecker.launch(LauncherTargets.LAUNCHER_ICON));
    }
  }

  private void waitForInstall() {
    // Waiting happens only when the tracker reports an install in progress; otherwise the missing
    // screen appears at once.
    if (this.installTracker.isInstalling()) {
      setLoading(true);
      this.isPolling = true;
      IntentFilter intentFilter = new IntentFilter();
      // Package broadcasts carry a package: data URI, so without this scheme the filter would
      // match none of them.
      intentFilter.addDataScheme("package");
      intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
      intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
      // Stop waiting for the package broadcast after five seconds.
      this.handler.postDelayed(this.timeoutRunnable, 5000L);
      registerReceiver(this.packageReceiver, intentFilter);
      return;
    }
    showMissing();
  }

  /**
   * Each error screen clears the installing mark, so later checks show the error at once instead
   * of waiting again.
   */
  private void showDisabled() {
    setLoading(false);
    this.installTracker.clearInstalling();
    this.playLinkButton.setText(R.string.app_disabled_button_text);
    this.errorText.setText(R.string.app_disabled);
  }

  private void showMissing() {
    setLoading(false);
    this.installTracker.clearInstalling();
    this.playLinkButton.setText(R.string.app_missing_button_text);
    this.errorText.setText(R.string.app_missing);
  }

  private void showSecurityMismatch() {
    setLoading(false);
    this.installTracker.clearInstalling();
    this.playLinkButton.setText(R.string.app_security_mismatch_button_text);
    this.errorText.setText(R.string.app_security_mismatch);
  }

  private void showOutdated() {
    setLoading(false);
    this.installTracker.clearInstalling();
    this.playLinkButton.setText(R.string.app_outdated_button_text);
    this.errorText.setText(R.string.app_outdated);
  }

  final void onActionClick() {
    // The app's current state is read again here, not taken from the last launch result.
    if (this.statusChecker.getAppState() == AppState.APP_DISABLED) {
      this.componentManager.setComponentEnabled(true);
      // The component is re-enabled before the user is sent to the app's settings screen.
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.fromParts("package", this.statusChecker.getTargetPackageName(), null));
      Toast.makeText(this, R.string.app_reenable_toast, Toast.LENGTH_LONG).show();
      startActivity(intent);
      finish();
      return;
    }
    openPlayStore();
  }

  /**
   * The market: link is tried first; if no activity handles it, the web address of the same
   * listing is opened instead. The activity finishes after either one.
   */
  private void openPlayStore() {
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.facebook.katana")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.launcher_screen);
    this.fontProvider = new FontProvider(this);
    this.actionContainer = (ViewGroup) findViewById(R.id.launcher_action_container);
    this.progressBar = (ProgressBar) findViewById(R.id.spinner);
    this.playLinkButton = (Button) findViewById(R.id.apk_play_link);
    this.playLinkButton.setTypeface(this.fontProvider.getButtonTypeface());
    this.playLinkButton.setOnClickListener(new ActionClickListener(this));
    this.errorText = (TextView) findViewById(R.id.error_text);
    this.errorText.setTypeface(this.fontProvider.getTextTypeface());
    // Built for the HomeActivity component, which onActionClick re-enables when the app is
    // disabled.
    this.componentManager = new LauncherComponentManager(getPackageManager(), new ComponentName(this, HomeActivity.class));
    this.statusChecker = new AppStatusChecker(this);
    this.installTracker = new InstallStatusTracker(getApplicationContext(), getPackageManager());
    // Created last because it needs the target package name from statusChecker.
    this.packageReceiver = new PackageChangeReceiver(this, this.statusChecker.getTargetPackageName());
  }

  @Override
  protected void onDestroy() {
    // Same cleanup as stopWaiting, but without a re-check, because the screen is going away.
    if (this.isPolling) {
      unregisterReceiver(this.packageReceiver);
      this.handler.removeCallbacks(this.timeoutRunnable);
      this.isPolling = false;
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Skipped while waiting, so resuming during an install neither registers the receiver again
    // nor posts a second timeout.
    if (!this.isPolling) {
      refreshStatus();
    }
  }
}
