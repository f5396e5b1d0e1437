/*
 * run() fetches the rows through SingleMethodRunner and writes the known services' names, colours,
 * auth URLs and the load time in one commit; getEnabledServices reads the name list back and
 * wantsToBeRunNow compares the load time against a one day interval. Callers decide when to call
 * run().
 */
package com.facebook.dash.feedstore.model;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.common.time.Clock;
import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.dash.feedstore.analytics.DashFeedStoreSyncEvents;
import com.facebook.http.protocol.SingleMethodRunner;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

import javax.inject.Inject;

/**
 * Loads the feed configuration from the server and keeps it in preferences. Until it has loaded
 * once, the store offers only the news feed.
 */
public class DashAppFeedConfigLoaderImpl implements DashAppFeedConfigLoader {
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
   */
  private static final long RELOAD_INTERVAL_MS = 24 * 60 * 60 * 1000L;

  private final SingleMethodRunner mSingleMethodRunner;
  private final FetchAppFeedConfigMethod mFetchAppFeedConfigMethod;
  private final FbSharedPreferences mPrefs;
  private final Clock mClock;
  private final AnalyticsLogger mAnalyticsLogger;

  @Inject
  public DashAppFeedConfigLoaderImpl(
      SingleMethodRunner singleMethodRunner,
      FetchAppFeedConfigMethod fetchAppFeedConfigMethod,
      FbSharedPreferences prefs,
      Clock clock,
      AnalyticsLogger analyticsLogger) {
    mSingleMethodRunner = singleMethodRunner;
    mFetchAppFeedConfigMethod = fetchAppFeedConfigMethod;
    mPrefs = prefs;
    mClock = clock;
    mAnalyticsLogger = analyticsLogger;
  }

  @Override
  public List<FeedServiceType> getEnabledServices() {
    List<FeedServiceType> services = Lists.newArrayList();
    // With nothing stored the list is just FACEBOOK; a stored empty string, written when no row
    // was known, gives an empty list. Names were written with name(), so valueOf reads them back.
    String names = mPrefs.getString(AppFeedPrefKeys.SERVICES, FeedServiceType.FACEBOOK.name());
    for (String name : Splitter.on(',').omitEmptyStrings().split(names)) {
      services.add(FeedServiceType.valueOf(name));
    }
    return services;
  }

  @Override
  public boolean wantsToBeRunNow() {
    // A missing load time reads as 0, so a config that has never loaded is always due. Loaded at
    // 1,000 and now 86,401,000: the gap is 86,400,000, so it is due.
    return mClock.now() - mPrefs.getLong(AppFeedPrefKeys.CONFIG_LOAD_TIME_MS, 0)
        >= RELOAD_INTERVAL_MS;
  }

  @Override
  public boolean configHasEverLoaded() {
    // Presence, not value: the load time is written only on success.
    return mPrefs.contains(AppFeedPrefKeys.CONFIG_LOAD_TIME_MS);
  }

  /**
   * Fetches the configuration on the calling thread; rows of services this app does not know are
   * left out.
   */
  @Override
  public ListenableFuture<Void> run() {
    try {
      JsonNode rows = mSingleMethodRunner.run(mFetchAppFeedConfigMethod, null);
      List<String> names = Lists.newArrayList();
      FbSharedPreferences.Editor editor = mPrefs.edit();
      for (JsonNode row : rows) {
        // A missing field reads through path() as an empty string; rows whose id maps to no type
        // are skipped and drop out of the list.
        FeedServiceType type = FeedServiceType.getEnumFromId(row.path("app_id").asText());
        if (type != null) {
          names.add(type.name());
          editor.putString(AppFeedPrefKeys.getServiceKey(type, AppFeedPrefKeys.COLOUR),
              row.path("color").asText());
          editor.putString(AppFeedPrefKeys.getServiceKey(type, AppFeedPrefKeys.AUTH_URL),
              row.path("auth_url").asText());
        }
      }
      // Fields of services missing from this response stay stored but are no longer listed.
      editor.putString(AppFeedPrefKeys.SERVICES, Joiner.on(',').join(names))
          .putLong(AppFeedPrefKeys.CONFIG_LOAD_TIME_MS, mClock.now())
          .commit();
      mAnalyticsLogger.reportCoreEvent(new DashFeedStoreSyncEvents.LoadConfigSuccess());
      return Futures.immediateFuture(null);
    } catch (Exception e) {
      mAnalyticsLogger.reportCoreEvent(
          new DashFeedStoreSyncEvents.LoadConfigFailure("Exception: " + e));
      return Futures.immediateFailedFuture(e);
    }
  }
}
