/*
 * Fills analytics events with device data: connection type and subtype, counters that are read and
 * reset, low-memory figures in megabytes, and network traffic deltas. The constructor takes a
 * first traffic reading. Each addAnalyticCountersData call then takes a new reading and subtracts
 * the stored one, writes the per-interval byte counts into mAnalyticCounters, and copies those
 * counters into the event. After construction, the stored readings and the per-process usage map
 * change only inside computeDeltaTrafficStats, which runs under the instance lock. Any total delta
 * below zero or above 500 MB is logged as -1.
 */
package com.facebook.analytics.util;

import android.app.ActivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.facebook.analytics.AnalyticCounters;
import com.facebook.analytics.HoneyClientEvent;
import com.facebook.analytics.RawJsonBlobNode;
import com.facebook.analytics.cache.CacheCounters;
import com.facebook.analytics.counter.CountersPrefReader;
import com.facebook.analytics.webrequest.WebRequestCounters;
import com.facebook.common.diagnostics.MemoryInfo;
import com.facebook.common.hardware.FbNetworkManager;
import com.facebook.common.util.StringUtil;
import com.facebook.device.FbTrafficStats;
import com.facebook.device.resourcemonitor.DataUsageInfo;
import com.facebook.device.resourcemonitor.MonitoredProcess;
import com.facebook.device.resourcemonitor.ResourceManager;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Provides a set of methods to collect some common connection and hardware statistics.
 */
public class AnalyticsDeviceUtils {

  /**
   * Parameter key suffix; addConnectionInfo prefixes it with "" for the current network or
   * "previous_" for an earlier one.
   */
  public static final String CONNECTION = "connection";
  public static final String UNKNOWN_CONNECTION_NAME = "unknown";

  private static final String TS_BYTES_RECEIVED_NAME = "total_bytes_received";
  private static final String TS_BYTES_SENT_NAME = "total_bytes_sent";
  private static final String TS_DEVICE_BYTES_RECEIVED_NAME = "total_device_bytes_received";
  private static final String TS_DEVICE_BYTES_SENT_NAME = "total_device_bytes_sent";
  private static final String TS_MOBILE_BYTES_RECEIVED_NAME = "total_mobile_bytes_received";
  private static final String TS_MOBILE_BYTES_SENT_NAME = "total_mobile_bytes_sent";

  /**
   * 1,048,576 bytes; byte figures are divided by this with integer division, so 3,000,000 bytes
   * becomes 2.
   */
  private static final int BYTES_PER_MB = 1024*1024;
  /**
   * 500 MB, which is 524,288,000 bytes, is the largest delta accepted per interval; anything
   * larger is treated as a bad reading.
   */
  private static final long MAX_DELTA_BYTES_RECEIVED_OR_SENT = ((long) BYTES_PER_MB)*500;

  /** Returned TrafficStats value if there's a reading error */
  private static final long TRAFFIC_STATS_READING_ERROR = -1;

  private final CacheCounters mCacheCounters;
  private final FbNetworkManager mFbNetworkManager;
  private final AnalyticCounters mAnalyticCounters;
  private final WebRequestCounters mWebRequestCounters;
  /**
   * May be null, in which case addCountersFromPreferences adds nothing.
   */
  private final CountersPrefReader mCountersPrefReader;
  private final ResourceManager mResourceManager;
  private final FbTrafficStats mFbTrafficStats;

  /** Tracks bytes received until the last reading */
  private long mTrafficStatsBytesReceived;
  /** Tracks bytes sent until the last reading */
  private long mTrafficStatsBytesSent;
  /**
   * Device-wide totals from the last reading, kept so the next reading can be turned into a delta.
   */
  private long mTrafficStatsDeviceBytesReceived;
  private long mTrafficStatsDeviceBytesSent;
  /**
   * Mobile-network totals from the last reading.
   */
  private long mTrafficStatsMobileBytesReceived;
  private long mTrafficStatsMobileBytesSent;
  /**
   * Per-process usage snapshot from the last reading; stays null if traffic stats are never
   * supported.
   */
  private Map<MonitoredProcess, DataUsageInfo> mDataUsageInfoMap;

  @Inject
  public AnalyticsDeviceUtils(
      FbNetworkManager fbNetworkManager,
      ResourceManager resourceManager,
      AnalyticCounters analyticCounters,
      CacheCounters cacheCounters,
      WebRequestCounters webRequestCounters,
      @Nullable CountersPrefReader countersPrefReader,
      FbTrafficStats fbTrafficStats) {

    this.mFbNetworkManager = fbNetworkManager;
    this.mResourceManager = resourceManager;
    this.mAnalyticCounters = analyticCounters;
    this.mCacheCounters = cacheCounters;
    this.mWebRequestCounters = webRequestCounters;
    this.mCountersPrefReader = countersPrefReader;
    this.mFbTrafficStats = fbTrafficStats;

    // If traffic stats are unsupported, readCurrentTrafficStats leaves every total at 0, so each
    // later delta is 0 - 0 = 0.
    this.mTrafficStatsBytesReceived = 0;
    this.mTrafficStatsBytesSent = 0;
    // The baseline reading makes the first computeDeltaTrafficStats call measure traffic since
    // construction.
    readCurrentTrafficStats();
  }

  /**
   * Adds the current connection type to the event.
   */
  public void addCurrentConnectionInfo(HoneyClientEvent event) {
    // Uses no prefix, so the keys are "connection" and "connection_subtype".
    addConnectionInfo(event, "", mFbNetworkManager.getConnectionNetworkInfo());
  }

  public void addPreviousConnectionInfo(HoneyClientEvent event, @Nullable NetworkInfo network) {
    // The "previous_" prefix keeps these keys apart from the current connection's keys on the same
    // event.
    addConnectionInfo(event, "previous_", network);
  }

  private void addConnectionInfo(HoneyClientEvent event, String prefix, @Nullable NetworkInfo network) {
    // A null network adds no parameters at all.
    if (network != null) {
      String connectionType = network.getTypeName();
      // A null or empty type name is logged as "none" so the key is always present for a non-null
      // network.
      event.addParameter(
          prefix + CONNECTION,
          StringUtil.isEmptyOrNull(connectionType) ? "none" : connectionType);

      String connectionSubType = network.getSubtypeName();
      // The subtype key is added only when the subtype name is non-empty.
      if (!StringUtil.isEmptyOrNull(connectionSubType)) {
        event.addParameter(prefix + "connection_subtype", connectionSubType);
      }
    }
  }

  /**
   * Add counters to the event and reset them.
   */
  public synchronized void addAnalyticCountersData(NetworkInfo currentConnection, HoneyClientEvent event) {
    // The deltas go into mAnalyticCounters first, so the next call, which adds that object's
    // counters to this event, carries them.
    computeDeltaTrafficStats();
    mAnalyticCounters.addCountersToEventAndReset(event);
    addCurrentConnectionInfo(event);
  }

  public void addCacheCountersData(HoneyClientEvent event) {
    mCacheCounters.addCountersToEventAndReset(event);
  }

  public void addWebRequestCountersData(HoneyClientEvent event) {
    mWebRequestCounters.addCountersToEventAndReset(event);
  }

  public void addCountersFromPreferences(HoneyClientEvent event) {
    // With no preferences reader configured, the event is left unchanged.
    if (mCountersPrefReader == null) {
      return;
    }

    // Each logger's counters are flattened into keys of the form loggerName_counterName; for
    // example, logger "feed" with counter "hits" gives "feed_hits". Each value is passed as a raw
    // JSON node built from its string form.
    for (Map.Entry<String, ImmutableMap<String, Object>> loggerCounters :
        mCountersPrefReader.readCountersAndReset().entrySet()) {
      String loggerName = loggerCounters.getKey();

      for (Map.Entry<String, Object> loggerCounter : loggerCounters.getValue().entrySet()) {
        event.addParameter(loggerName + "_" + loggerCounter.getKey(),
            new RawJsonBlobNode(loggerCounter.getValue().toString()));
      }
    }
  }

  public boolean isSameConnection(NetworkInfo networkInfo1, NetworkInfo networkInfo2) {
    // Two null infos count as the same connection, but a null and a non-null do not.
    if (networkInfo1 == null) {
      return networkInfo2 == null;
    } else if (networkInfo2 == null) {
      return false;
    }
    // Compares the numeric type and subtype, not the names.
    return ((networkInfo1.getType() == networkInfo2.getType()) &&
        (networkInfo1.getSubtype() == networkInfo2.getSubtype()));
  }

  /**
   * Gets a connection name suitable for usage in logging or notifications.
   */
  public String getConnectionName(@Nullable NetworkInfo networkInfo) {
    // A null info or an empty type name gives "unknown".
    if (networkInfo == null || StringUtil.isEmptyOrNull(networkInfo.getTypeName())) {
      return UNKNOWN_CONNECTION_NAME;
    }
    // With no subtype, only the type name is used, for example "WIFI".
    if (StringUtil.isEmptyOrNull(networkInfo.getSubtypeName())) {
      return networkInfo.getTypeName();
    }
    // Dots and spaces in the subtype become underscores, so the only dot separates type from
    // subtype; for example, "MOBILE" with "CDMA - 1xRTT" gives "MOBILE.CDMA_-_1xRTT".
    return
        networkInfo.getTypeName() + "." + networkInfo.getSubtypeName().replace('.', '_').replace(' ', '_');
  }

  /**
   * Generates a LOW_MEMORY alert honey client event.
   */
  public HoneyClientEvent createLowMemoryEvent() {
    HoneyClientEvent clientEvent =
      new HoneyClientEvent("low_memory")
        .addParameter("module", "device");

    // System-wide memory figures; each is converted to whole megabytes below.
    ActivityManager.MemoryInfo amMemInfo = mResourceManager.getSystemMemoryUsageInfo();
    // Adds data for total memory in the system supported by Jelly Bean.
    if (Build.VERSION.SDK_INT >= 16) {
      clientEvent.addParameter("mem_total", amMemInfo.totalMem / BYTES_PER_MB);
    }
    clientEvent.addParameter("mem_available", amMemInfo.availMem / BYTES_PER_MB);
    clientEvent.addParameter("low_mem_threshold", amMemInfo.threshold / BYTES_PER_MB);
    // A boolean flag, logged as is without conversion.
    clientEvent.addParameter("is_low_memory", amMemInfo.lowMemory);

    MemoryInfo currentMemoryUsageInfo = mResourceManager.getMemoryUsageInfo();

    // Process Java heap maximum and free space, also in whole megabytes.
    clientEvent.addParameter("process_mem_total", currentMemoryUsageInfo.getJavaMax() / BYTES_PER_MB);
    clientEvent.addParameter("process_mem_free", currentMemoryUsageInfo.getJavaFree() / BYTES_PER_MB);
    return clientEvent;
  }

  private void readCurrentTrafficStats() {
    // When traffic stats are unsupported, the fields keep their previous values, so the computed
    // deltas are 0.
    if (mFbTrafficStats.isTrafficStatsSupported()) {
      // The per-uid counters cover only this app's traffic; the totals below cover the whole
      // device.
      int uid = android.os.Process.myUid();
      mTrafficStatsBytesReceived = mFbTrafficStats.getUidRxBytes(uid);
      mTrafficStatsBytesSent = mFbTrafficStats.getUidTxBytes(uid);
      mTrafficStatsDeviceBytesReceived = mFbTrafficStats.getTotalRxBytes();
      mTrafficStatsDeviceBytesSent = mFbTrafficStats.getTotalTxBytes();
      mTrafficStatsMobileBytesReceived = mFbTrafficStats.getMobileRxBytes();
      mTrafficStatsMobileBytesSent = mFbTrafficStats.getMobileTxBytes();
      mDataUsageInfoMap = mResourceManager.getDataUsageInfoMap();
    }
  }

  private synchronized void computeDeltaTrafficStats() {
    // The previous values must be copied before readCurrentTrafficStats overwrites the fields.
    long previousBytesReceived = mTrafficStatsBytesReceived;
    long previousBytesSent = mTrafficStatsBytesSent;
    long previousDeviceBytesReceived = mTrafficStatsDeviceBytesReceived;
    long previousDeviceBytesSent = mTrafficStatsDeviceBytesSent;
    long previousMobileBytesReceived = mTrafficStatsMobileBytesReceived;
    long previousMobileBytesSent = mTrafficStatsMobileBytesSent;
    Map<MonitoredProcess, DataUsageInfo> previousDataUsageInfoMap = mDataUsageInfoMap;

    readCurrentTrafficStats();

    // For example, a previous reading of 10,000,000 and a current reading of 12,500,000 give
    // 2,500,000. A current value below the previous gives a negative delta, which is replaced by
    // -1.
    long deltaBytesReceived = mTrafficStatsBytesReceived - previousBytesReceived;
    // Sanity check, upper bound is to discard any erroneous reading
    if (deltaBytesReceived < 0 ||
        deltaBytesReceived > MAX_DELTA_BYTES_RECEIVED_OR_SENT) {
      deltaBytesReceived = TRAFFIC_STATS_READING_ERROR;
    }
    long deltaBytesSent = mTrafficStatsBytesSent - previousBytesSent;
    if (deltaBytesSent < 0 ||
        deltaBytesSent > MAX_DELTA_BYTES_RECEIVED_OR_SENT) {
      deltaBytesSent = TRAFFIC_STATS_READING_ERROR;
    }

    // The same range check applies to the device totals, marking any delta outside 0 to
    // 524,288,000 as -1.
    long deltaDeviceBytesReceived = this.mTrafficStatsDeviceBytesReceived - previousDeviceBytesReceived;
    // Sanity check, upper bound is to discard any erroneous reading
    if (deltaDeviceBytesReceived < 0 ||
        deltaDeviceBytesReceived > MAX_DELTA_BYTES_RECEIVED_OR_SENT) {
      deltaDeviceBytesReceived = TRAFFIC_STATS_READING_ERROR;
    }
    long deltaDeviceBytesSent = mTrafficStatsDeviceBytesSent - previousDeviceBytesSent;
    if (deltaDeviceBytesSent < 0 ||
        deltaDeviceBytesSent > MAX_DELTA_BYTES_RECEIVED_OR_SENT) {
      deltaDeviceBytesSent = TRAFFIC_STATS_READING_ERROR;
    }

    // The same range check applies to mobile traffic.
    long deltaMobileBytesReceived = mTrafficStatsMobileBytesReceived - previousMobileBytesReceived;
    // Sanity check, upper bound is to discard any erroneous reading
    if (deltaMobileBytesReceived < 0 ||
        deltaMobileBytesReceived > MAX_DELTA_BYTES_RECEIVED_OR_SENT) {
      deltaMobileBytesReceived = TRAFFIC_STATS_READING_ERROR;
    }
    long deltaMobileBytesSent = mTrafficStatsMobileBytesSent - previousMobileBytesSent;
    if (deltaMobileBytesSent < 0 ||
        deltaMobileBytesSent > MAX_DELTA_BYTES_RECEIVED_OR_SENT) {
      deltaMobileBytesSent = TRAFFIC_STATS_READING_ERROR;
    }

    // These set the counters rather than add to them, so each call reports only the interval since
    // the last reading.
    mAnalyticCounters.setCounter(TS_BYTES_RECEIVED_NAME, deltaBytesReceived);
    mAnalyticCounters.setCounter(TS_BYTES_SENT_NAME, deltaBytesSent);
    mAnalyticCounters.setCounter(TS_DEVICE_BYTES_RECEIVED_NAME, deltaDeviceBytesReceived);
    mAnalyticCounters.setCounter(TS_DEVICE_BYTES_SENT_NAME, deltaDeviceBytesSent);
    mAnalyticCounters.setCounter(TS_MOBILE_BYTES_RECEIVED_NAME, deltaMobileBytesReceived);
    mAnalyticCounters.setCounter(TS_MOBILE_BYTES_SENT_NAME, deltaMobileBytesSent);

    // Per-process deltas need two snapshots, so they are skipped while either map is null.
    if (previousDataUsageInfoMap != null && mDataUsageInfoMap != null) {
      for (MonitoredProcess monitoredProcess : MonitoredProcess.values()) {

        DataUsageInfo previousDataUsageInfo = previousDataUsageInfoMap.get(monitoredProcess);

        DataUsageInfo currentDataUsageInfo = mDataUsageInfoMap.get(monitoredProcess);
        // A process missing from either snapshot gets no counters this interval.
        if (previousDataUsageInfo != null && currentDataUsageInfo != null) {
          // Unlike the totals above, this delta is not range-checked before it is logged.
          DataUsageInfo deltaDataUsageInfo = currentDataUsageInfo.subtract(previousDataUsageInfo);

          setAnalyticCountersForMonitorProcess(monitoredProcess, deltaDataUsageInfo);
        }
      }
    }
  }

  /**
   * Writes four counters per process, named from the process's analyticCounterName; cell bytes are
   * logged under "mobile" keys.
   */
  private void setAnalyticCountersForMonitorProcess(
      MonitoredProcess monitoredProcess,
      DataUsageInfo deltaDataUsageInfo) {

    String analyticCounterName = monitoredProcess.analyticCounterName;
    mAnalyticCounters.setCounter(
        analyticCounterName + "_wifi_received",
        deltaDataUsageInfo.getWifiReceivedBytes());
    mAnalyticCounters.setCounter(
        analyticCounterName + "_wifi_sent",
        deltaDataUsageInfo.getWifiSentBytes());
    mAnalyticCounters.setCounter(
        analyticCounterName + "_mobile_received",
        deltaDataUsageInfo.getCellReceivedBytes());
    mAnalyticCounters.setCounter(
        analyticCounterName + "_mobile_sent",
        deltaDataUsageInfo.getCellSentBytes());
  }
}
