package com.facebook.device.resourcemonitor;

import android.app.ActivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.base.activity.FbActivityStatistics;
import com.facebook.common.diagnostics.MemoryInfo;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.file.StatFsHelper;
import com.facebook.common.hardware.BatteryUsageInfo;
import com.facebook.common.hardware.BatteryUsageManager;
import com.facebook.common.hardware.FbNetworkManager;
import com.facebook.common.hardware.TelephonyManagerUtils;
import com.facebook.common.init.INeedInit;
import com.facebook.common.time.Clock;
import com.facebook.debug.log.BLog;
import com.facebook.device.DeviceConditionHelper;
import com.facebook.device.FbTrafficStats;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Tracks various resources (e.g. mem, disk, data) of your app and notifies listeners
 * when thresholds are reached.
 *
 */
public class ResourceManager implements INeedInit {

  private static final Class<?> TAG = ResourceManager.class;
  private static final int BYTES_PER_PIXEL = 4; // We calculate the screen size using RGBA8888

  private final ResourceMonitor mMonitor;
  private final ResourceManagerConfig mResourceManagerConfig;
  private final Runtime mRuntime;
  private final Clock mClock;
  private final DeviceConditionHelper mDeviceConditionHelper;
  private final FbActivityStatistics mActivityStatistics;
  private final ActivityManager mActivityManager;
  private final WindowManager mWindowManager;
  private final FbTrafficStats mFbTrafficStats;
  /**
   * Estimated bytes for one full-screen bitmap, set in init(). It stays 0 until init() runs, so
   * the bitmap heap estimate is 0 before then.
   */
  private float screenPixels;

  /**
   * Weak keys let a listener drop out once nothing else references it, even if it is never
   * unregistered. Keys are compared by identity, and the Integer value carries no meaning.
   */
  private final ConcurrentMap<MemoryUsageChangedListener, Integer> mMemoryUsageListeners;
  private final ConcurrentMap<DataUsageChangedListener, Integer> mDataUsageListeners;
  private final ConcurrentMap<DiskUsageChangedListener, Integer> mDiskUsageListeners;
  private final ConcurrentMap<BatteryUsageChangedListener, Integer> mBatteryUsageListeners;

  /**
   * Running per-process totals since construction or the last resetDataUsageInfo(). There is
   * always an entry for every MonitoredProcess.
   */
  private final Map<MonitoredProcess, DataUsageInfo> mDataUsageInfoMap;
  /**
   * Copies of the totals last sent to listeners. This is empty until the first report, so the
   * first updateDataUsage() reports every process.
   */
  private final Map<MonitoredProcess, DataUsageInfo> mLastReportedDataUsageInfoMap;
  /**
   * Raw counters from the previous sample for each process. Each refresh adds only the difference
   * to the totals.
   */
  private final EnumMap<MonitoredProcess, DataUsageBytes> mLastDataUsageBytesMap;

  private MemoryInfo mLastReportedMemInfo;
  private BatteryUsageHistory mBatteryUsageHistory;

  /**
   * Network type in effect since the previous refresh. It starts false, so bytes counted by the
   * first refresh go to cell.
   */
  private boolean mIsWifiConnectedLastTime;

  private final FbErrorReporter mErrorReporter;
  private final FbNetworkManager mFbNetworkManager;
  private final StatFsHelper mStatFsHelper;
  private final Provider<BatteryUsageManager> mBatteryUsageManagerProvider;

  private final DeviceConditionHelper.WifiStateChangedListener mWifiStateChangedListener;

  @Inject
  public ResourceManager(
      ResourceMonitor resourceMonitor,
      ResourceManagerConfig resourceManagerConfig,
      Runtime runtime,
      Clock clock,
      DeviceConditionHelper deviceConditionHelper,
      WindowManager windowManager,
      ActivityManager activityManager,
      FbActivityStatistics activityStatistics,
      FbErrorReporter errorReporter,
      FbNetworkManager fbNetworkManager,
      StatFsHelper statFsHelper,
      Provider<BatteryUsageManager> batteryUsageManagerProvider,
      FbTrafficStats fbTrafficStats) {
    mMonitor = resourceMonitor;
    mResourceManagerConfig = resourceManagerConfig;
    mActivityManager = activityManager;
    mRuntime = runtime;
    mClock = clock;
    mDeviceConditionHelper = deviceConditionHelper;
    mActivityStatistics = activityStatistics;
    mWindowManager = windowManager;
    mFbTrafficStats = fbTrafficStats;

    mMemoryUsageListeners = new MapMaker().weakKeys().makeMap();
    mDataUsageListeners = new MapMaker().weakKeys().makeMap();
    mDiskUsageListeners = new MapMaker().weakKeys().makeMap();
    mBatteryUsageListeners = new MapMaker().weakKeys().makeMap();

    mDataUsageInfoMap = Maps.newEnumMap(MonitoredProcess.class);
    mLastReportedDataUsageInfoMap = Maps.newEnumMap(MonitoredProcess.class);
    mLastDataUsageBytesMap = Maps.newEnumMap(MonitoredProcess.class);
    // Seed data usage bytes map
    for (MonitoredProcess process : MonitoredProcess.values()) {
      // Seeding with the current counters means traffic from before this object existed is never
      // counted, and totals start at zero.
      mLastDataUsageBytesMap.put(process, getCurrentBytes(process.uid));
      mDataUsageInfoMap.put(process, new DataUsageInfo(0, 0, 0, 0));
    }

    mBatteryUsageHistory = new BatteryUsageHistory(mClock);

    mErrorReporter = errorReporter;
    mFbNetworkManager = fbNetworkManager;
    mStatFsHelper = statFsHelper;
    mBatteryUsageManagerProvider = batteryUsageManagerProvider;

    mWifiStateChangedListener = new DeviceConditionHelper.WifiStateChangedListener() {
      @Override
      public void onWifiStateChanged(DeviceConditionHelper deviceConditionHelper) {
        // Flushes the bytes seen so far under the old network type before the new wifi state is
        // recorded.
        refreshDataUsage();
      }
    };
    mDeviceConditionHelper.registerWifiStateChangedListener(mWifiStateChangedListener);
  }

  /**
   * Computes the screen size estimate and starts the background resource monitoring.
   */
  @Override
  public void init() {
    //calculate device screen size
    DisplayMetrics metrics = new DisplayMetrics();
    mWindowManager.getDefaultDisplay().getMetrics(metrics);
    // Example: 480x800 gives 480 * 800 * 4 = 1,536,000 bytes. The pixel counts are already
    // physical, so density is not applied.
    screenPixels = metrics.heightPixels * metrics.widthPixels * BYTES_PER_PIXEL;

    // Register resource monitoring background callback
    mMonitor.startMonitoring(this);
  }

  ///////////////////////////////////////////////////////////////////////
  // Register for resource alerts
  ///////////////////////////////////////////////////////////////////////


  /**
   * Register listeners for memory usage changed events.
   */
  public void registerMemoryUsageChangedListener(MemoryUsageChangedListener listener) {
    // Registering the same listener again keeps a single entry.
    mMemoryUsageListeners.put(listener, 1);
  }

  /**
   * Unregister listeners for memory usage changed events.
   */
  public void unregisterMemoryUsageChangedListener(MemoryUsageChangedListener listener) {
    mMemoryUsageListeners.remove(listener);
  }

  /**
   * Register listeners for data usage changed events.
   */
  public void registerDataUsageChangedListener(DataUsageChangedListener listener) {
    mDataUsageListeners.put(listener, 1);
  }

  /**
   * Unregister listeners for data usage changed events.
   */
  public void unregisterDataUsageChangedListener(DataUsageChangedListener listener) {
    mDataUsageListeners.remove(listener);
  }

  /**
   * Register listeners for low disk events.
   */
  public void registerDiskUsageChangedListener(DiskUsageChangedListener listener) {
    mDiskUsageListeners.put(listener, 1);
  }

  /**
   * Unregister listeners for low disk events.
   */
  public void unregisterDiskUsageChangedListener(DiskUsageChangedListener listener) {
    mDiskUsageListeners.remove(listener);
  }

  /**
   * Register listeners for High Battery Usage events.
   */
  public void registerBatteryUsageChangedListener(BatteryUsageChangedListener listener) {
    mBatteryUsageListeners.put(listener, 1);
  }

  /**
   * Unregister listeners for battery usage events.
   */
  public void unregisterBatteryUsageChangedListener(BatteryUsageChangedListener listener) {
    mBatteryUsageListeners.remove(listener);
  }

  ///////////////////////////////////////////////////////////////////////
  // Resource Info retrieval
  ///////////////////////////////////////////////////////////////////////

  /**
   * Obtain a simple object that holds numerical information about memory usage.
   *
   * This will be same as the memory info posted to the
   *  {@link MemoryUsageChangedListener#onMemoryUsageChanged(MemoryInfo)} callback.
   */
  public MemoryInfo getMemoryUsageInfo() {
    // Takes a fresh reading on every call. It is not the object last sent to listeners.
    return new MemoryInfo(mRuntime);
  }

  /**
   * Obtain system memory usage info.
   */
  public ActivityManager.MemoryInfo getSystemMemoryUsageInfo() {
    ActivityManager.MemoryInfo systemMemInfo = new ActivityManager.MemoryInfo();
    mActivityManager.getMemoryInfo(systemMemInfo);
    return systemMemInfo;
  }

  /**
   * Obtain a simple object that holds numerical information about data usage.
   *
   * This is same as the data usage info posted to the
   *  {@link DataUsageChangedListener#onDataUsageChanged(MonitoredProcess, DataUsageInfo)} callback.
   */
  public Map<MonitoredProcess, DataUsageInfo> getDataUsageInfoMap() {
    // Refresh internal data usage map
    refreshDataUsage();

    // Copies are returned so that callers cannot change the running totals.
    Map<MonitoredProcess, DataUsageInfo> result = Maps.newEnumMap(MonitoredProcess.class);
    for (MonitoredProcess process : MonitoredProcess.values()) {
      result.put(process, new DataUsageInfo(mDataUsageInfoMap.get(process)));
    }
    return result;
  }

  public DataUsageInfo getDataUsageInfo(MonitoredProcess process) {
    // Refresh internal data usage map
    refreshDataUsage();

    return new DataUsageInfo(mDataUsageInfoMap.get(process));
  }

  /**
   * Only the totals are zeroed, and the raw counter baselines stay, so bytes before the reset are
   * not counted again. The last-reported copies are kept too, so a data event fires only once a
   * new total passes the old reported total by the threshold.
   */
  public synchronized void resetDataUsageInfo() {
    // Reset data usage map
    for (MonitoredProcess process : MonitoredProcess.values()) {
      mDataUsageInfoMap.put(process, new DataUsageInfo(0, 0, 0, 0));
    }
  }

  ///////////////////////////////////////////////////////////////////////
  // Public Util methods
  ///////////////////////////////////////////////////////////////////////

  /**
   * For APIs less than 11, this would give an estimate about how much bitmap heap memory
   *  is used.
   *
   * <p>The values returned from this may not be accurate.
   */
  public long getExternalBitmapHeapEstimate() {
    // Estimate: one screen-sized bitmap per activity
    if (Build.VERSION.SDK_INT <= 10) {
      // screenPixels is truncated to int first. Example: 3 activities at 1,536,000 bytes each
      // gives 4,608,000.
      return mActivityStatistics.getActivityCount() * (int) screenPixels;
    } else {
      return 0;
    }
  }

  /**
   * Note: When API level <= 10, retrieves an estimate of how much bitmap memory is consuming and
   * subtracts that from available heap.
   */
  public boolean isLowOnMemory(MemoryInfo memoryInfo) {

    long freeMem = memoryInfo.getJavaFree();
    // Above API 10 the estimate is already 0, so this guard only skips the call.
    if (Build.VERSION.SDK_INT <= 10) {
      // Take out an estimate of external bitmap heap allocations
      freeMem -= getExternalBitmapHeapEstimate();
    }

    // Strictly below the threshold counts as low; equal does not.
    return freeMem < mResourceManagerConfig.getLowMemoryThreshold();
  }

  public int getMemoryClass() {
    return mActivityManager.getMemoryClass();
  }

  public boolean isConnectionSlow() {
    NetworkInfo ni = mFbNetworkManager.getConnectionNetworkInfo();
    if (ni != null) {
      return TelephonyManagerUtils.isConnectionSlow(ni.getType(), ni.getSubtype());
    } else {
      //probably no network connection
      return false;
    }
  }

  /**
   * Trigger memory cache trimming when you are low on memory.
   *
   * <p>This method does not delete any cached data itself. It runs the memory check, which
   *  notifies the registered listeners of low memory and of memory usage changes.
   */
  public void triggerMemoryCacheTrimming() {
    // Just hijack the existing memory check to do the trimming.
    updateMemoryUsage();
  }

  ///////////////////////////////////////////////////////////////////////
  // Runnable methods for updating memory & data stats
  ///////////////////////////////////////////////////////////////////////

  /*package*/@VisibleForTesting
  void updateMemoryUsage() {
    MemoryInfo memoryInfo = new MemoryInfo(mRuntime);
    // A Java max of Long.MAX_VALUE means the runtime has no heap cap, so neither the low-memory
    // event nor the change event fires.
    if (memoryInfo.getJavaMax() == Long.MAX_VALUE) {
      // this device has no memory restrictions
      return;
    }

    boolean isLow = isLowOnMemory(memoryInfo);

    // This is written on every poll, so error reports carry the latest result.
    mErrorReporter.putCustomData("is_low_on_memory", Boolean.toString(isLow));

    //low memory, notify
    if (isLow) {
      fireLowMemoryEvent(memoryInfo);
    }

    // If we haven't reported anything, fire a "memory usage changed" event to report
    // initial memory usage
    // Otherwise, if our memory usage has changed by more than the configured threshold
    if (mLastReportedMemInfo == null
        || Math.abs(memoryInfo.javaUsed - mLastReportedMemInfo.javaUsed)
               > mResourceManagerConfig.getMemoryUsageThrehold()) {
      // The change is measured against the last reported reading, not the previous poll, so slow
      // drift is reported once it adds up past the threshold. The comparison is strict.
      fireMemoryUsageChangedEvent(memoryInfo);
    }
  }

  /*package*/@VisibleForTesting
  void updateDataUsage() {
    refreshDataUsage();

    for (MonitoredProcess process : MonitoredProcess.values()) {
      // Growth exactly equal to the threshold is enough to report.
      DataUsageInfo lastReportedDataInfo = mLastReportedDataUsageInfoMap.get(process);
      if (lastReportedDataInfo == null
          || mDataUsageInfoMap.get(process).getTotalBytes() - lastReportedDataInfo.getTotalBytes()
             >= mResourceManagerConfig.getDataUsageThreshold()) {
        fireDataUsageChangedEvent(process);
      }
    }
  }

  /*package*/@VisibleForTesting
  void updateDiskUsage() {
    // Only internal storage is checked. The event repeats on every poll while free space stays
    // below the threshold.
    long deviceFreeSpace = mStatFsHelper.getAvailableStorageSpace(StatFsHelper.StorageType.INTERNAL);
    if (deviceFreeSpace < mResourceManagerConfig.getLowDiskThreshold()) {
      fireLowDiskEvent();
    }
  }

  /*package*/void updateBatteryUsage() {
    // The manager is fetched through the provider on each poll, so it is only resolved when
    // battery polling runs.
    BatteryUsageInfo batteryUsageInfo = mBatteryUsageManagerProvider.get().getBatteryUsageInfo();
    mBatteryUsageHistory.addInfo(batteryUsageInfo);
    if (mBatteryUsageHistory.isAboveThreshold()) {
      fireHighBatteryUsageEvent(batteryUsageInfo);
    }
  }

  /*package*/@VisibleForTesting
  synchronized void refreshDataUsage() {
    boolean isWifiConnected =  mIsWifiConnectedLastTime;
    for (MonitoredProcess process : MonitoredProcess.values()) {
      addDataUsage(process, isWifiConnected);
    }
    // Intentionally refresh mIsWifiConnectedLastTime here so that each call to
    // refreshDataUsage will read mIsWifiConnectedLastTime, then add data usage, then update
    // mIsWifiConnectedLastTime. This way, mIsWifiConnectedLastTime won't be updated until the next
    // call to refreshDataUsage.
    mIsWifiConnectedLastTime = mDeviceConditionHelper.isWifiConnected();
  }

  /*package*/synchronized void addDataUsage(MonitoredProcess process, boolean isWifiConnected) {
    // Example: a received counter of 1,500 now against 1,000 before adds 500 to the received
    // total. The baseline then moves to 1,500.
    DataUsageBytes newBytes = getCurrentBytes(process.uid);
    DataUsageBytes deltaBytes = newBytes.subtract(mLastDataUsageBytesMap.get(process));
    mLastDataUsageBytesMap.put(process, newBytes);

    DataUsageInfo dataInfo = mDataUsageInfoMap.get(process);
    // All bytes since the last sample go to one bucket, chosen by the network state at the start
    // of the interval.
    if (isWifiConnected) {
      dataInfo.addWifiReceived(deltaBytes.getReceivedBytes());
      dataInfo.addWifiSent(deltaBytes.getSentBytes());
    } else {
      dataInfo.addCellReceived(deltaBytes.getReceivedBytes());
      dataInfo.addCellSent(deltaBytes.getSentBytes());
    }
  }

  ///////////////////////////////////////////////////////////////////////
  // Internal fire methods
  ///////////////////////////////////////////////////////////////////////

  /*package*/@VisibleForTesting
  void fireMemoryUsageChangedEvent(MemoryInfo memoryInfo) {
    // This is stored before notifying, so the next comparison uses this reading even if a listener
    // throws.
    mLastReportedMemInfo = memoryInfo;

    for (MemoryUsageChangedListener listener : mMemoryUsageListeners.keySet()) {
      listener.onMemoryUsageChanged(memoryInfo);
    }

    BLog.d(TAG, memoryInfo.toString());
  }

  /*package*/@VisibleForTesting
  void fireLowMemoryEvent(MemoryInfo memoryInfo) {
    for (MemoryUsageChangedListener listener : mMemoryUsageListeners.keySet()) {
      listener.onLowMemory(memoryInfo);
    }
  }

  /*package*/@VisibleForTesting
  void fireDataUsageChangedEvent(MonitoredProcess process) {
    // The copy is stored as the last-reported value before listeners run, apart from the running
    // total that keeps growing.
    DataUsageInfo info = new DataUsageInfo(mDataUsageInfoMap.get(process));
    mLastReportedDataUsageInfoMap.put(process, info);
    for (DataUsageChangedListener listener : mDataUsageListeners.keySet()) {
      listener.onDataUsageChanged(process, info);
    }

    BLog.d(TAG, info.toString());
  }

  /*package*/@VisibleForTesting
  void fireLowDiskEvent() {
    for (DiskUsageChangedListener listener : mDiskUsageListeners.keySet()) {
      listener.onLowDisk();
    }
  }

  /*package*/@VisibleForTesting
  void fireHighBatteryUsageEvent(BatteryUsageInfo batteryUsageInfo) {
    for (BatteryUsageChangedListener listener : mBatteryUsageListeners.keySet()) {
      listener.onHighBatteryUsage();
    }

    BLog.d(TAG, batteryUsageInfo.toString());
  }

  /**
   * Cumulative received and sent counters for one uid. subtract() turns two samples into a
   * per-interval delta.
   */
  private static class DataUsageBytes {
    private long mReceivedBytes;
    private long mSentBytes;

    public DataUsageBytes(long receivedBytes, long sentBytes) {
      mReceivedBytes = receivedBytes;
      mSentBytes = sentBytes;
    }

    public DataUsageBytes subtract(DataUsageBytes info) {
      return new DataUsageBytes(
          mReceivedBytes - info.getReceivedBytes(),
          mSentBytes - info.getSentBytes());
    }

    public long getReceivedBytes() {
      return mReceivedBytes;
    }

    public long getSentBytes() {
      return mSentBytes;
    }
  }

  /**
   * Reads the cumulative per-uid received and sent byte counters.
   */
  private DataUsageBytes getCurrentBytes(int uid) {
    long receivedBytes = mFbTrafficStats.getUidRxBytes(uid);
    long sentBytes = mFbTrafficStats.getUidTxBytes(uid);
    return new DataUsageBytes(receivedBytes, sentBytes);
  }
}
