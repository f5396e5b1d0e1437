/*
 * Times initializers and reports the results. profileInitCall runs one initializer inside a tracer
 * span and stores the elapsed clock time as a decimal string, keyed by prefix and class name.
 * printTimings reads a map of that shape, sorts it by duration and logs each entry plus the total,
 * but only in beta builds.
 */
package com.facebook.common.init;

import com.facebook.base.BuildConstants;
import com.facebook.common.time.MonotonicClock;
import com.facebook.common.util.StringUtil;
import com.facebook.debug.log.BLog;
import com.facebook.debug.tracer.Tracer;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Code to assist with timing and profiling of the initialization system, mostly the different
 * kinds of initializers.
 */
public class InitializerProfilingUtil {

  private final MonotonicClock mMonotonicClock;
  private final Comparator<Map.Entry<String, String>> mTimingCompare = new TimingComparator();

  @Inject
  public InitializerProfilingUtil(MonotonicClock monotonicClock) {
    mMonotonicClock = monotonicClock;
  }

  public void profileInitCall(INeedInit initializer, String prefix,
      Map<String, String> out) {

    String className = initializer.getClass().getSimpleName();
    // Anonymous classes have an empty simple name, so the full binary name, such as Outer$1, is
    // used instead.
    if (StringUtil.isEmptyOrNull(className)) {
      className = initializer.getClass().getName();
    }
    long startTimeMs = mMonotonicClock.now();
    Tracer tInit = Tracer.startTracer("#" + className);
    initializer.init();
    tInit.stop();
    // For example, prefix "bg" and class Foo give key "bg.Foo"; a repeated key overwrites the
    // earlier timing.
    out.put(prefix + "." + className,
        Long.toString(mMonotonicClock.now() - startTimeMs));
  }

  public void printTimings(Class<?> clazz, Map<String, String> timingMap) {
    if (BuildConstants.isBetaBuild()) {
      List<Map.Entry<String, String>> timings = Lists.newArrayList(timingMap.entrySet());
      Collections.sort(timings, mTimingCompare);
      int totalTime = 0;
      BLog.i(clazz, "printing module setup times");
      for (Map.Entry<String, String> timing : timings) {
        BLog.i(clazz, "    %sms    %s", timing.getValue(), timing.getKey());
        // Each value must parse as an integer; a non-numeric string throws NumberFormatException.
        totalTime += Integer.valueOf(timing.getValue());
      }
      BLog.i(clazz, "total init time was %s", totalTime);
    }
  }

  private static class TimingComparator implements Comparator<Map.Entry<String, String>> {

    @Override
    public int compare(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
      // Orders ascending by numeric value, so "5" sorts before "12", unlike a string comparison.
      return Integer.valueOf(lhs.getValue()) - Integer.valueOf(rhs.getValue());
    }

  }

}
