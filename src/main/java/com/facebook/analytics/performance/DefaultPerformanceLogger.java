/*
 * Records named performance markers as analytics events. A start call puts a PerformanceMarker
 * into an expiring concurrent map, keyed by name with an optional namespace prefix. Later stop,
 * fail, next and value calls look the marker up and pass it to markInternal. markInternal builds
 * HoneyPerformanceEvents and reports them to the analytics logger and to every registered
 * observer. Most public calls read the monotonic clock on the caller's thread and then queue their
 * map work on the single-thread analytics executor, so that work runs in submission order. The
 * synchronized methods share this object's monitor. Markers leave the map on stop or fail, after
 * expiry, when the app is backgrounded, or when a tag invalidates them.
 */
package com.facebook.analytics.performance;

import android.app.Activity;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.module.AnalyticsThreadExecutor;
import com.facebook.analytics.tagging.AnalyticsActivity;
import com.facebook.common.time.Clock;
import com.facebook.common.time.MonotonicClock;
import com.facebook.common.util.MoreMaps;
import com.facebook.debug.log.BLog;
import com.google.common.collect.MapMaker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

@ThreadSafe
public class DefaultPerformanceLogger implements PerformanceLogger {
  /**
   * Only the map's starting size; it does not limit how many markers can be in flight.
   */
  private static final int NUM_MARKERS = 25;
  /**
   * The map evicts entries this many seconds after they were written. A restart reuses the stored
   * entry without writing it again, so a restart does not extend its lifetime.
   */
  private static final long MARKER_EXPIRATION_SECONDS = 300L;

  /**
   * Read once in the constructor: "1" turns logcat output on and "0" turns it off. A missing or
   * other value keeps the default, which is on.
   */
  private static final String LOG_PERFORMACE_COUNTERS = "persist.facebook.LogPerf";

  private static final Class<?> TAG = DefaultPerformanceLogger.class;

  private final AnalyticsLogger mAnalyticsLogger;
  private final Clock mClock;
  private final MonotonicClock mMonotonicClock;
  private final Executor mAnalyticsSingleThreadExecutor;
  /**
   * Holds the markers that have started and not yet stopped, failed or been removed. Keys are
   * built by getMarkerKey.
   */
  private final ConcurrentMap<String, PerformanceMarker> mMarkerMap;

  private final Set<PerformanceObserver> mPerformanceObservers;

  /**
   * When non-null, it is attached as the scenario parameter on every event this logger builds.
   */
  private final String mScenario;

  private boolean mOutputToLogcatEnabled = true;

  /**
   * 0 means not yet recorded. It is compared with monotonic clock readings, so callers must supply
   * a time from that clock.
   */
  private long mAppOnCreateCompletedTimestamp = 0;
  /**
   * A monotonic reading taken on the first call only. 0 means no activity has started yet.
   */
  private long mFirstActivityStartedTimestamp = 0;
  private static final long APP_LAUNCH_IN_FOREGROUND_TIMEOUT_MILLIS = 2000;
  /**
   * null means undecided. It is set only once the answer can no longer change.
   */
  private Boolean mAppForegroundLaunchTimedOut;

  @Inject
  public DefaultPerformanceLogger(
      AnalyticsLogger analyticsLogger,
      Set<PerformanceObserver> performanceObservers,
      @AnalyticsThreadExecutor ExecutorService analyticsSingleThreadExecutor,
      Clock clock,
      MonotonicClock monotonicClock) {
    mAnalyticsLogger = analyticsLogger;
    mPerformanceObservers = performanceObservers;
    mAnalyticsSingleThreadExecutor = analyticsSingleThreadExecutor;
    mClock = clock;
    mMonotonicClock = monotonicClock;
    mMarkerMap = new MapMaker()
        .initialCapacity(NUM_MARKERS)
        .expiration(MARKER_EXPIRATION_SECONDS, TimeUnit.SECONDS)
        .makeMap();

    mScenario = System.getProperty("scenario", null);

    String propLogPerfCounters = null;
    // The lookup goes through reflection. Any failure leaves the property null, so the default
    // output setting stands.
    try {
      Class<?> systemProperties = Class.forName("android.os.SystemProperties");
      Method get = systemProperties.getDeclaredMethod("get", String.class);
      propLogPerfCounters = (String) get.invoke(null, LOG_PERFORMACE_COUNTERS);
    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
        InvocationTargetException e) {
      // Not available
    }

    if (propLogPerfCounters != null) {
      if (propLogPerfCounters.equals("1")) {
        setOutputToLogcatEnabled(true);
      } else if (propLogPerfCounters.equals("0")) {
        setOutputToLogcatEnabled(false);
      }
    }
  }

  /**
   * Synchronized so that the containsKey check and the put cannot interleave with other
   * synchronized methods. A new key is stored and logs START. An existing key logs START again
   * only when restart is true, and then it uses the stored marker, not the one passed in.
   * Otherwise a second start is ignored.
   */
  private synchronized void markStartInternalSync(
      PerformanceMarker marker,
      String namespace,
      long monotonicTime,
      boolean restart,
      Map<String, String> loggingParams) {
    String key = getMarkerKey(marker, namespace);
    boolean markerAdded = mMarkerMap.containsKey(key);
    if (!markerAdded) {
      mMarkerMap.put(key, marker);
      markInternal(marker, MarkerType.START, monotonicTime, loggingParams);
    } else if (restart) {
      PerformanceMarker addedMarker = mMarkerMap.get(key);
      markInternal(addedMarker, MarkerType.START, monotonicTime, loggingParams);
    }
  }

  private long fixupTime(long monotonicTime) {
    // -1 stands for "now". Reading the clock here, before the work is queued, keeps executor delay
    // out of the measured time.
    return monotonicTime == -1 ? mMonotonicClock.now() : monotonicTime;
  }

  private String getMarkerKey(PerformanceMarker marker, String namespace) {
    return getMarkerKey(marker.name, namespace);
  }

  private String getMarkerKey(String name, String namespace) {
    // For example, name "load" with namespace "feed" gives "feed:load", and a null namespace gives
    // "load".
    return namespace == null ? name : namespace + ":" + name;
  }

  @Override
  public void mark(String name, MarkerType markerType) {
    mark(name, null, markerType, false, null);
  }

  @Override
  public synchronized void mark(String name, String namespace, MarkerType markerType) {
    mark(name, namespace, markerType, false, null);
  }

  /**
   * Runs at once on the caller's thread rather than through the executor, so it can act before a
   * start that is still queued. With no stored marker, it logs only when allowNewInstance is true,
   * using an unstored marker. Otherwise markInternal gets null and does nothing. The marker is
   * never removed here.
   */
  @Override
  public synchronized void mark(
      String name,
      String namespace,
      MarkerType markerType,
      boolean allowNewInstance,
      Map<String, String> loggingParams) {

    String key = getMarkerKey(name, namespace);
    PerformanceMarker marker = mMarkerMap.get(key);
    if (marker == null && allowNewInstance) {
      marker = new PerformanceMarker(name);
    }
    markInternal(marker, markerType, mMonotonicClock.now(), loggingParams);
  }

  @Override
  public boolean isMarkAdded(String name) {
    return isMarkAdded(name, null);
  }

  @Override
  public boolean isMarkAdded(String name, String namespace) {
    // Reads the map directly. Right after markStart returns this can still be false, because the
    // start may not have run on the executor yet.
    String key = getMarkerKey(name, namespace);
    return mMarkerMap.containsKey(key);
  }

  @Override
  public void markStart(String name, String namespace, long monotonicTime) {
    markStartInternalAsync(name, namespace, monotonicTime, false, null);
  }

  @Override
  public void markStart(String name, String namespace, long monotonicTime, boolean restart) {
    markStartInternalAsync(name, namespace, monotonicTime, restart, null);
  }

  private void markStartInternalAsync(
      final String name,
      final String namespace,
      long monotonicTime,
      final boolean restart,
      final Map<String, String> loggingParams) {
    final long fixedTime = fixupTime(monotonicTime);
    mAnalyticsSingleThreadExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            String key = getMarkerKey(name, namespace);
            boolean markerAdded = mMarkerMap.containsKey(key);
            // When restarting a marker that is already running, the stored instance is kept so
            // that its id and value survive. Otherwise a fresh marker is built, and
            // markStartInternalSync rechecks the key under the lock before storing it.
            if (markerAdded && restart) {
              PerformanceMarker marker = mMarkerMap.get(key);
              markStartInternalSync(marker, namespace, fixedTime, restart, loggingParams);
            } else {
              PerformanceMarker marker = new PerformanceMarker(name);
              markStartInternalSync(marker, namespace, fixedTime, restart, loggingParams);
            }
          }
        });
  }

  @Override
  public void markStart(String name, long monotonicTime) {
    markStartInternalAsync(name, null, monotonicTime, false, null);
  }

  @Override
  public void markStart(String name, long monotonicTime, boolean restart) {
    markStartInternalAsync(name, null, monotonicTime, restart, null);
  }

  @Override
  public void markStart(String name, String namespace) {
    markStartInternalAsync(name, namespace, -1, false, null);
  }

  @Override
  public void markStart(String name, String namespace, boolean restart) {
    markStartInternalAsync(name, namespace, -1, restart, null);
  }

  @Override
  public void markStart(String name) {
    markStartInternalAsync(name, null, -1, false, null);
  }

  @Override
  public void markStart(String name, boolean restart) {
    markStartInternalAsync(name, null, -1, restart, null);
  }

  @Override
  public void markStart(MarkerConfig markerConfig) {
    markStart(markerConfig, false);
  }

  @Override
  public void markStart(final MarkerConfig markerConfig, final boolean restart) {
    // The start time is resolved before the early return, but nothing is queued unless the marker
    // is restarting or the config asks for an event.
    final long fixedTime = fixupTime(markerConfig.getStartMonotonicTime());
    boolean shouldLogEvent = markerConfig.shouldLogEvent();
    if (!restart && !shouldLogEvent) {
      return;
    }
    mAnalyticsSingleThreadExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            String key = getMarkerKey(markerConfig.getName(), markerConfig.getNamespace());
            boolean markerAdded = mMarkerMap.containsKey(key);
            if (markerAdded && restart) {
              PerformanceMarker marker = mMarkerMap.get(key);
              markStartInternalSync(marker, markerConfig.getNamespace(), fixedTime, restart, null);
            } else {
              // A new marker takes its id, initial value, valid tags and foreground-launch flag
              // from the config. The restart branch above leaves these unchanged on the existing
              // marker.
              PerformanceMarker marker = new PerformanceMarker(
                  markerConfig.getName(), markerConfig.getId(), markerConfig.getInitialValue());
              marker.setValidTags(markerConfig.getValidTags());
              if (markerConfig.isOnlyValidForForegroundLaunch()) {
                marker.setIsOnlyValidForForegroundLaunch();
              }
              markStartInternalSync(
                  marker,
                  markerConfig.getNamespace(),
                  fixedTime,
                  restart,
                  markerConfig.getLoggingParams());
            }
          }
        });
  }

  @Override
  public void markStop(MarkerConfig marker) {
    markStopInternalAsync(
        marker.getName(),
        marker.getNamespace(),
        marker.getStopMonotonicTime(),
        marker.getLoggingParams());
  }

  @Override
  public void markStop(String name) {
    markStopInternalAsync(name, null, -1, null);
  }

  @Override
  public void markStop(String name, String namespace) {
    markStopInternalAsync(name, namespace, -1, null);
  }

  @Override
  public void markStop(String name, String namespace, long monotonicTime) {
    markStopInternalAsync(name, namespace, monotonicTime, null);
  }

  private void markStopInternalAsync(
      final String name,
      final String namespace,
      long monotonicTime,
      final Map<String, String> loggingParams) {
    // The stop time is taken now, not when the queued task runs.
    final long fixedTime = fixupTime(monotonicTime);
    mAnalyticsSingleThreadExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            String key = getMarkerKey(name, namespace);
            PerformanceMarker marker = mMarkerMap.get(key);
            // A missing key means the marker was never started, was already stopped or failed,
            // expired, or was cleared. The stop is then dropped with no event.
            if (marker != null) {
              // If a marker is only valid for a foreground launch, only allow
              // stop calls if the foreground launch hasn't timed out.
              final boolean markerIsOnlyValidForForegroundLaunch = (marker.isOnlyValidForForegroundLaunch());
              if (markerIsOnlyValidForForegroundLaunch && isAppForegroundLaunchTimedOut()) {
                // A foreground-only marker whose launch window has passed is discarded without
                // logging STOP or CLIENT_TTI.
                mMarkerMap.remove(key);
              } else {
                markInternal(marker, MarkerType.STOP, fixedTime, loggingParams);
                mMarkerMap.remove(key);
              }
            }
          }
        });
  }

  @Override
  public void markFail(MarkerConfig marker) {
    markFailInternalAsync(
        marker.getName(),
        marker.getNamespace(),
        marker.getStopMonotonicTime(),
        marker.getLoggingParams());
  }

  @Override
  public void markFail(String name) {
    markFailInternalAsync(name, null, -1, null);
  }

  @Override
  public void markFail(String name, String namespace) {
    markFailInternalAsync(name, namespace, -1, null);
  }

  @Override
  public void markFail(String name, String namespace, long monotonicTime) {
    markFailInternalAsync(name, namespace, monotonicTime, null);
  }

  private void markFailInternalAsync(
      final String name,
      final String namespace,
      long monotonicTime,
      final Map<String, String> loggingParams) {
    final long fixedTime = fixupTime(monotonicTime);
    mAnalyticsSingleThreadExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            String key = getMarkerKey(name, namespace);
            PerformanceMarker marker = mMarkerMap.get(key);
            // Follows the same rules as stop, but logs FAILURE, which can lead to a CLIENT_FAIL
            // event.
            if (marker != null) {
              // See comment in markStopInternalAsync
              final boolean markerIsOnlyValidForForegroundLaunch =
                  (marker.isOnlyValidForForegroundLaunch());
              if (markerIsOnlyValidForForegroundLaunch && isAppForegroundLaunchTimedOut()) {
                mMarkerMap.remove(key);
              } else {
                markInternal(marker, MarkerType.FAILURE, fixedTime, loggingParams);
                mMarkerMap.remove(key);
              }
            }
          }
        });
  }

  /**
   * Until the onCreate time is set, this returns true, so foreground-only markers are dropped.
   * Example: onCreate at 10000 and first activity at 11500 give 1500, which is not above 2000, so
   * the result is false and cached. With no activity yet, it uses now: at 11000 it returns false
   * uncached, because the launch may still time out. At 12500 it returns true and caches that.
   */
  private synchronized boolean isAppForegroundLaunchTimedOut() {
    // Treated as timed out until the app's onCreate completion has been recorded.
    boolean appForegroundLaunchTimedOut = true;
    if (mAppOnCreateCompletedTimestamp != 0) {
      if (mAppForegroundLaunchTimedOut == null) {
        long endTimestamp;
        if (mFirstActivityStartedTimestamp > 0) {
          endTimestamp = mFirstActivityStartedTimestamp;
        } else {
          endTimestamp = mMonotonicClock.now();
        }
        appForegroundLaunchTimedOut =
            (endTimestamp - mAppOnCreateCompletedTimestamp) > APP_LAUNCH_IN_FOREGROUND_TIMEOUT_MILLIS;
        // cache the result
        if (appForegroundLaunchTimedOut || mFirstActivityStartedTimestamp > 0){
          mAppForegroundLaunchTimedOut = appForegroundLaunchTimedOut;
        }
      } else {
        appForegroundLaunchTimedOut = mAppForegroundLaunchTimedOut;
      }
    }

    return appForegroundLaunchTimedOut;
  }

  @Override
  public void removeMarker(String name) {
    removeMarker(name, null);
  }

  @Override
  public void removeMarker(final String name, final String namespace) {
    // Queued like the other calls, so a removal placed after a start runs after that start has
    // stored the marker.
    mAnalyticsSingleThreadExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            String key = getMarkerKey(name, namespace);
            PerformanceMarker marker = mMarkerMap.get(key);
            if (marker != null) {
              mMarkerMap.remove(key);
            }
          }
        });
  }

  @Override
  public void markNext(String name) {
    markNext(name, null, MarkerType.VALUE);
  }

  @Override
  public void markNext(String name, String namespace) {
    markNext(name, namespace, MarkerType.VALUE);
  }

  @Override
  public void markNext(final String name, final String namespace, final MarkerType markerType) {
    // The time is captured on the caller's thread. The queued task increments the marker's value
    // and logs with the given type, and the marker stays in the map.
    final long monotonicTime = mMonotonicClock.now();
    mAnalyticsSingleThreadExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            String key = getMarkerKey(name, namespace);
            PerformanceMarker marker = mMarkerMap.get(key);
            if (marker != null) {
              marker.incrementValue();
              markInternal(marker, markerType, monotonicTime, null);
            }
          }
        });
  }

  @Override
  public void markValue(String name, double value) {
    markValue(name, null, value);
  }

  @Override
  public void markValue(final String name, final String namespace, final double value) {
    // Overwrites the marker's value, then logs a VALUE event stamped with the time captured here.
    // The marker stays running.
    final long monotonicTime = mMonotonicClock.now();
    mAnalyticsSingleThreadExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            String key = getMarkerKey(name, namespace);
            PerformanceMarker marker = mMarkerMap.get(key);
            if (marker != null) {
              marker.setValue(value);
              markInternal(marker, MarkerType.VALUE, monotonicTime, null);
            }
          }
        });
  }

  @Override
  public synchronized void setAppOnCreateCompletedTimestamp(long timestamp) {
    // Only the first non-zero timestamp is kept. Later calls are ignored, and passing 0 leaves it
    // unset.
    if (mAppOnCreateCompletedTimestamp == 0) {
      mAppOnCreateCompletedTimestamp = timestamp;
    }
  }

  @Override
  public synchronized void setFirstActivityStartedTimestamp() {
    if (mFirstActivityStartedTimestamp == 0) {
      mFirstActivityStartedTimestamp = mMonotonicClock.now();
    }
  }

  @Override
  public void removeMarkersInvalidatedByTag(final String tag) {
    mAnalyticsSingleThreadExecutor.execute(new Runnable() {
      @Override
      public void run() {
        BLog.d(TAG, "Checking to see if any markers should be invalidated by tag " + tag);
        // Holding the monitor keeps markInternal and synchronous starts from running while markers
        // are removed through the map's values iterator. A marker stays only if isValidTag accepts
        // the tag.
        synchronized (DefaultPerformanceLogger.this) {
          Iterator<PerformanceMarker> iter = mMarkerMap.values().iterator();
          while (iter.hasNext()) {
            PerformanceMarker marker = iter.next();
            if (!marker.isValidTag(tag)) {
              BLog.d(TAG, "remove marker: " + marker.name);
              iter.remove();
            }
          }
        }
      }
    });
  }

  /**
   * A null marker produces nothing, which is how unknown names end up as no-ops.
   */
  private synchronized void markInternal(
      PerformanceMarker marker,
      MarkerType markerType,
      long monotonicTime,
      Map<String, String> loggingParams) {

    if (marker != null) {
      // Converts the monotonic time to wall time by adding the present gap between the two clocks.
      // Example: wall 50000 and monotonic 2000 give an offset of 48000, so a mark at monotonic
      // 1500 is stamped 49500.
      long clockOffset = mClock.now() - mMonotonicClock.now();
      HoneyPerformanceEvent event = new HoneyPerformanceEvent(
          marker.name,
          marker.id,
          markerType.toString(),
          marker.getValue(),
          monotonicTime + clockOffset,
          mScenario);

      if (loggingParams != null) {
        for (Map.Entry<String, String> entry : loggingParams.entrySet()) {
          event.addParameter(entry.getKey(), entry.getValue());
        }
      }

      mAnalyticsLogger.reportEvent(event);
      for (PerformanceObserver performanceObserver : mPerformanceObservers) {
        performanceObserver.onEventReported(event);
      }

      // On a marker's first mark, the last timestamp is seeded with the current time so that the
      // elapsed time is 0 and not the full clock value.
      if (marker.getLastMonotonicTimestamp() == 0) {
        marker.setLastMonotonicTimestamp(monotonicTime);
      }
      // The time since this marker's previous mark of any type, including start, next and value.
      // Example: a start at 1000 and a stop at 1600 give 600.
      long timeSinceLastMark = monotonicTime - marker.getLastMonotonicTimestamp();
      marker.setLastMonotonicTimestamp(monotonicTime);

      boolean didLogClientTTI = false;
      boolean isValidTTIMark = markerType == MarkerType.STOP || markerType == MarkerType.FAILURE;
      // Only a stop or failure with a positive gap reports the extra event. Its value is the gap,
      // so the 600 from the example is reported as CLIENT_TTI.
      if (timeSinceLastMark > 0 && isValidTTIMark) {
        didLogClientTTI = true;
        String clientTTIMarkerName =
            markerType == MarkerType.STOP
                ? MarkerType.CLIENT_TTI.toString()
                : MarkerType.CLIENT_FAIL.toString();
        HoneyPerformanceEvent clientTTIEvent = new HoneyPerformanceEvent(
            marker.name,
            marker.id,
            clientTTIMarkerName,
            timeSinceLastMark,
            monotonicTime + clockOffset,
            mScenario);
        if (loggingParams != null) {
          for (Map.Entry<String, String> entry : loggingParams.entrySet()) {
            clientTTIEvent.addParameter(entry.getKey(), entry.getValue());
          }
        }
        mAnalyticsLogger.reportEvent(clientTTIEvent);
        for (PerformanceObserver performanceObserver : mPerformanceObservers) {
          performanceObserver.onEventReported(clientTTIEvent);
        }
      }

      // A debug line is written only when output is enabled and BLog accepts level 3.
      if (isOutputToLogcatEnabled() && BLog.isLoggable(3)) {
        long elapsedTime = markerType == MarkerType.STOP ? timeSinceLastMark : 0;
        StringBuilder sb = new StringBuilder();
        sb.append("Name: ").append(marker.name);
        if (loggingParams != null) {
          sb.append("; Params: ").append(MoreMaps.toString(loggingParams));
        }
        sb.append("; Monotonic Timestamp (ms): ").append(monotonicTime);
        // The elapsed time is printed only when the extra client event was reported.
        if (didLogClientTTI) {
          sb.append("; Elapsed (ms): ").append(elapsedTime);
        }
        BLog.d(TAG, sb.toString());
      }
    }
  }

  @Override
  public synchronized void setOutputToLogcatEnabled(boolean enabled) {
    mOutputToLogcatEnabled = enabled;
  }

  @Override
  public synchronized boolean isOutputToLogcatEnabled() {
    return mOutputToLogcatEnabled;
  }

  @Override
  public synchronized void onAppBackgrounded() {
    // Clears all markers at once on the caller's thread, so any stop, fail or value queued for
    // them later finds nothing.
    mMarkerMap.clear();
  }

  /**
   * Prefers the activity's own analytics name when it implements AnalyticsActivity, then
   * secondaryName, then the class's simple name.
   */
  static String getAnalyticsName(Activity activity, String secondaryName) {
    String analyticsName = secondaryName;
    if (activity instanceof AnalyticsActivity) {
      analyticsName = ((AnalyticsActivity) activity).getAnalyticsName().toString();
    }
    if (analyticsName == null) {
      analyticsName = activity.getClass().getSimpleName();
    }

    return analyticsName;
  }
}
