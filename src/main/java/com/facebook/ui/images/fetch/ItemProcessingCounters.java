/*
 * Times and sizes individual processing items and adds the results to three analytics counters
 * named from a prefix. A caller gets a Timing from beginItem, which starts a stopwatch, then
 * records the byte count with setSize and finishes with endItem. Only items whose size was set are
 * counted.
 */
package com.facebook.ui.images.fetch;

import com.facebook.analytics.AnalyticCounters;
import com.google.common.base.Stopwatch;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class ItemProcessingCounters {

  public interface Timing {
    void setSize(long bytes);
    void endItem();
  }

  private final AnalyticCounters mAnalyticCounters;
  private final String mCountName;
  private final String mSizeName;
  private final String mTimeName;

  public ItemProcessingCounters(AnalyticCounters analyticCounters, String prefix) {
    mAnalyticCounters = analyticCounters;
    mCountName = prefix+"_count";
    mSizeName = prefix+"_size";
    mTimeName = prefix+"_time";
  }

  public Timing beginItem() {
    return new Timing() {
      private final Stopwatch mStopwatch = new Stopwatch().reset().start();
      // -1 marks an unset size, so endItem records nothing for an item that ended before setSize
      // was called.
      private long mCurrentSize = -1;

      @Override
      public void setSize(long bytes) {
        mCurrentSize = bytes;
      }

      @Override
      public void endItem() {
        mStopwatch.stop();
        if (mCurrentSize >= 0) {
          long time = mStopwatch.elapsedMillis();
          mAnalyticCounters.increaseCounter(mCountName, 1);
          mAnalyticCounters.increaseCounter(mSizeName, mCurrentSize);
          mAnalyticCounters.increaseCounter(mTimeName, time);
        }
      }
    };
  }
}
