package com.facebook.ui.images.fetch;

import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.HoneyClientEvent;
import com.facebook.analytics.periodicreporters.IAnalyticsPeriodicEventReporter;
import com.facebook.analytics.tagging.AnalyticsTag;
import com.facebook.common.util.TriState;
import com.google.common.collect.ConcurrentHashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multiset;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Counts the images each feature (analytics tag) gets from memory, the cache's files and the
 * network, while the gate is YES, and reports the counts periodically as "image_access", with a
 * parameter such as "unknown_network" for each.
 */
public class FeatureAwareImageAccessLogger implements IAnalyticsPeriodicEventReporter {
  private final Provider<TriState> mIsLoggingEnabledProvider;
  private final Multiset<String> mAccesses = ConcurrentHashMultiset.create();

  @Inject
  public FeatureAwareImageAccessLogger(
      @IsFetchImageLoggingEnabled Provider<TriState> isLoggingEnabledProvider) {
    mIsLoggingEnabledProvider = isLoggingEnabledProvider;
  }

  /**
   * A null tag counts as UNKNOWN.
   */
  public void log(@Nullable AnalyticsTag analyticsTag, FetchedImage fetchedImage) {
    if (mIsLoggingEnabledProvider.get() == TriState.YES) {
      AnalyticsTag tag = analyticsTag != null ? analyticsTag : AnalyticsTag.UNKNOWN;
      mAccesses.add((tag.name() + "_" + fetchedImage.getSource().name()).toLowerCase(Locale.US));
    }
  }

  @Override
  public boolean shouldInsertPeriodicEvent(long time) {
    return !mAccesses.isEmpty();
  }

  /**
   * The counts so far, which then start again from zero.
   */
  @Override
  public List<? extends HoneyAnalyticsEvent> generatePeriodicEvents(long time, String userId) {
    HoneyClientEvent event = new HoneyClientEvent("image_access").setTime(time);
    for (String access : ImmutableSet.copyOf(mAccesses.elementSet())) {
      int count = mAccesses.count(access);
      mAccesses.remove(access, count);
      event.addParameter(access, count);
    }
    return ImmutableList.of(event);
  }

  @Override
  public boolean shouldLogAsCoreEvents() {
    return false;
  }
}
