/*
 * Remembers the most recently activated Activity through a weak reference and reports its
 * analytics tag, or UNKNOWN when there is none or it is not tagged. Activation replaces the
 * reference; destruction clears it only for the tracked activity.
 */
package com.facebook.analytics;

import android.app.Activity;

import com.facebook.analytics.tagging.AnalyticsActivity;
import com.facebook.analytics.tagging.AnalyticsTag;
import com.facebook.analytics.tagging.AnalyticsTagProvider;
import com.facebook.common.activitylistener.AbstractFbActivityListener;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class ActiveActivityTracker extends AbstractFbActivityListener
    implements AnalyticsTagProvider {

  /**
   * Shared empty reference so mActivityRef is never null and get() can be called without a null
   * check.
   */
  private static final WeakReference<Activity> NULL = new WeakReference<Activity>(null);

  private WeakReference<Activity> mActivityRef = NULL;

  @Inject
  public ActiveActivityTracker() {
  }

  @Override
  public void onActivated(Activity activity) {
    mActivityRef = new WeakReference<Activity>(activity);
  }

  @Override
  public void onDestroy(Activity activity) {
    // Identity check: destroying an older activity after a newer one was activated leaves the
    // newer one tracked.
    if (mActivityRef.get() == activity) {
      mActivityRef = NULL;
    }
  }

  @Override
  public AnalyticsTag getAnalyticsTag() {
    Activity activity = mActivityRef.get();
    // A garbage-collected activity yields null, which fails instanceof and so reports UNKNOWN.
    return (activity instanceof AnalyticsActivity)
        ? ((AnalyticsActivity) activity).getAnalyticsName()
        : AnalyticsTag.UNKNOWN;
  }
}
