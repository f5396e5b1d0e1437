/*
 * Hosts the feed store fragment and decides on each resume how to show it, using the current
 * intent. A homeappfeeds URI connects a new service, and an extra naming a service type reveals
 * that service's card. Without that extra, the first resume loads the feed config and later
 * resumes reset the cards. A new intent replaces the current one so the next resume acts on it.
 * The manager's pending changes are committed when back exits the activity and cancelled in
 * onDestroy.
 */
package com.facebook.dash.feedstore.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.R;
import com.facebook.analytics.AnalyticsLogger;
import com.facebook.base.activity.FbFragmentActivity;
import com.facebook.content.SecureContextHelper;
import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.dash.feedstore.analytics.DashFeedStoreActionEvents;
import com.facebook.dash.feedstore.model.DashAppFeedManager;
import com.facebook.dash.feedstore.ui.fragment.FeedStoreFragment;
import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;

/**
 * Feed Store activity
 */
public class DashFeedStoreActivity extends FbFragmentActivity
  implements FeedStoreFragment.OnFinishListener {

  private static final Class TAG = DashFeedStoreActivity.class;
  /**
   * Built from this class's name, so only the self-relaunch in onFinishAndRemoveFromRecents
   * carries this action.
   */
  private static final String ACTION_FINISH_TO_REMOVE_FROM_RECENTS = DashFeedStoreActivity.class.getName() +
          ".FINISH_TO_REMOVE_FROM_RECENTS";

  private FeedStoreFragment mFeedStoreFragment;
  private AnalyticsLogger mAnalyticsLogger;
  private Intent mFirstIntent;
  private SecureContextHelper mSecureContextHelper;

  public static final String OPEN_FROM_NUX_TYPE_EXTRA = "OPEN_FROM_NUX_TYPE_EXTRA";
  public static final String OPEN_TO_SERVICE_TYPE_EXTRA = "OPEN_TO_SERVICE_TYPE_EXTRA";

  private boolean mNeedsFirstReveal = true;
  private DashAppFeedManager mDashAppFeedManager;
  private static final String HOME_APPFEEDS_URI_SCHEME = "homeappfeeds";

  @Override
  public void onActivityCreate(Bundle savedInstanceState) {
    super.onActivityCreate(savedInstanceState);
    // Finishing here skips all setup and leaves every field null, which is why onDestroy
    // null-checks the manager.
    if (shouldFinishToRemoveFromRecents(getIntent())) {
      finish();
    } else {
      setContentView(R.layout.dash_feed_store_activity);
      FbInjector injector = getInjector();
      mDashAppFeedManager = injector.getInstance(DashAppFeedManager.class);
      mSecureContextHelper = injector.getInstance(SecureContextHelper.class);
      mFeedStoreFragment = (FeedStoreFragment) getSupportFragmentManager().findFragmentById(R.id.app_feed_store_fragment);
      mFeedStoreFragment.setOnFinishListener(this);
      mAnalyticsLogger = injector.getInstance(AnalyticsLogger.class);
      // Keeps the creation intent even after onActivityNewIntent swaps in a newer one via
      // setIntent.
      mFirstIntent = getIntent();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    String enterFrom = "default";
    Uri uriPassedIn = getIntent().getData();
    if (uriPassedIn != null && uriPassedIn.getScheme().equals(HOME_APPFEEDS_URI_SCHEME)) {
      enterFrom = "uri";
      mDashAppFeedManager.checkAndConnectNewService(getApplicationContext(), uriPassedIn);
    }

    Intent latestIntent = getIntent();
    // The service-type extra takes priority over the first reveal; mNeedsFirstReveal stays true in
    // that case, so a later resume without the extra still does the initial load.
    if (latestIntent.hasExtra(OPEN_TO_SERVICE_TYPE_EXTRA)) {
      enterFrom = "intent";
      try {
        // valueOf throws IllegalArgumentException for a name that matches no FeedServiceType
        // constant, which the catch below absorbs without revealing anything.
        FeedServiceType selectedServiceType = FeedServiceType.valueOf(
            latestIntent.getStringExtra(OPEN_TO_SERVICE_TYPE_EXTRA));
        int cardIndex = mDashAppFeedManager.getFeedStoreCardIndexWithinPager(
            selectedServiceType);
        mFeedStoreFragment.reveal(false, cardIndex);
      } catch (IllegalArgumentException e) {
        // Bad extra; ignore it
        BLog.v(TAG, "Unsupported extra to open feed store; ignoring.");
      }
    } else if (mNeedsFirstReveal) {
      enterFrom = "first_reveal";
      mNeedsFirstReveal = false;
      mFeedStoreFragment.loadAppFeedConfigAndReview(true, 0);
    } else {
      mFeedStoreFragment.resetCards();
    }

    BLog.d(TAG, "AnalyticsLog: EnterFeedStore from " + enterFrom);
    mAnalyticsLogger.reportCoreEvent(
        new DashFeedStoreActionEvents.EnterFeedStore(enterFrom));
    // Reported in addition to EnterFeedStore, never instead of it.
    if (latestIntent.getBooleanExtra(OPEN_FROM_NUX_TYPE_EXTRA, false)) {
      BLog.d(TAG, "AnalyticsLog: EnterNux");
      mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.EnterNux());
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    BLog.d(TAG, "AnalyticsLog: ExitFeedStore");
    mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.ExitFeedStore());
  }

  public Intent getFirstIntent(){
    return mFirstIntent;
  }

  @Override
  protected void onActivityNewIntent(Intent intent) {
    super.onActivityNewIntent(intent);
    if (shouldFinishToRemoveFromRecents(intent)) {
      finish();
    } else {
      // onResume reads getIntent, so this makes the following resume act on the new URI and
      // extras.
      setIntent(intent);
    }
  }
  private boolean shouldFinishToRemoveFromRecents(Intent intent) {
    // Ordinary launches may have no action, hence the null check before comparing.
    return intent.getAction() != null && intent.getAction()
        .equals(ACTION_FINISH_TO_REMOVE_FROM_RECENTS);
  }

  @Override
  public void onFinishAndRemoveFromRecents() {
    Intent intent = new Intent(this, DashFeedStoreActivity.class);
    // With CLEAR_TOP the intent reaches this activity again, through either onActivityNewIntent or
    // a fresh onActivityCreate, and both paths finish on seeing the action. EXCLUDE_FROM_RECENTS
    // keeps the task out of the recents list.
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setAction(ACTION_FINISH_TO_REMOVE_FROM_RECENTS);
    mSecureContextHelper.startInternalActivity(intent, this);
  }

  @Override
  public void onBackPressed() {
    boolean handled = true;
    // The fragment gets the press first; if it consumes it, nothing else happens.
    if (!mFeedStoreFragment.onBackPressed()) {
      // if not handled elsewhere
      handled = false;
      // The activity exits only if at least one service is enabled. Otherwise the press is
      // swallowed and is still logged with handled = false.
      if (mFeedStoreFragment.checkHasEnabledService()) {
        mDashAppFeedManager.commitChanges();
        super.onBackPressed();               // this should just exit
      }
    }

    BLog.d(TAG, "AnalyticsLog: PressBackInFeedStore handled = " + handled);
    mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.PressBackInFeedStore(handled));
  }

  @Override
  public void onDestroy() {
    // Null when onActivityCreate finished early on the remove-from-recents action.
    if (mDashAppFeedManager != null) {
      mDashAppFeedManager.cancelChanges();
    }

    super.onDestroy();
  }
}
