/*
 * Registers a memory listener and a low-disk listener with the injected ResourceManager while
 * Robolectric's StatFs reports almost no free internal storage. It then idles the main looper
 * until both listeners have been called or ten seconds pass. Finally it checks the first memory
 * reading's Java heap figures and that low disk was reported exactly once in that time.
 */
package com.facebook.device.resourcemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.common.diagnostics.MemoryInfo;
import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

  @Test
  public void monitoringReportsMemoryAndLowDiskToTheListeners() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // Internal storage with 40 blocks of 4 KiB free, far below the 20 MB low disk threshold.
    ShadowStatFs.registerStats(app.getFilesDir(), 1000, 40, 40);
    ResourceManager resourceManager =
        FbInjector.get(app).getInstance(ResourceManager.class);

    final AtomicReference<MemoryInfo> memoryReading = new AtomicReference<MemoryInfo>();
    MemoryUsageChangedListener memoryListener = new MemoryUsageChangedListener() {
      @Override
      public void onMemoryUsageChanged(MemoryInfo memoryInfo) {
        // compareAndSet keeps only the first reading; later ones are ignored.
        memoryReading.compareAndSet(null, memoryInfo);
      }

      @Override
      public void onLowMemory(MemoryInfo memoryInfo) {
      }
    };
    final AtomicInteger lowDiskCount = new AtomicInteger();
    DiskUsageChangedListener diskListener = new DiskUsageChangedListener() {
      @Override
      public void onLowDisk() {
        // Counted, not flagged, so the assertion below can require exactly one report.
        lowDiskCount.incrementAndGet();
      }
    };
    resourceManager.registerMemoryUsageChangedListener(memoryListener);
    resourceManager.registerDiskUsageChangedListener(diskListener);

    // Monitoring starts in the app's low priority background init phase; the first readings are
    // taken at once.
    long deadline = System.currentTimeMillis() + 10000;
    // Each round runs the tasks posted to the main looper, then sleeps 10 ms. The loop ends once
    // both listeners have been called, or at the deadline.
    while ((memoryReading.get() == null || lowDiskCount.get() == 0)
        && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    MemoryInfo reading = memoryReading.get();
    assertNotNull(reading);
    // The reading's maximum is the runtime's maximum heap.
    assertEquals(Runtime.getRuntime().maxMemory(), reading.getJavaMax());
    assertTrue(reading.javaUsed > 0);
    // Free is maximum minus used. For example, a 512 MB maximum with 100 MB used gives 412 MB
    // free.
    assertEquals(reading.getJavaMax() - reading.javaUsed, reading.getJavaFree());
    // Exactly one low-disk call arrived by the time both listeners had been heard from.
    assertEquals(1, lowDiskCount.get());
    // The listeners are held weakly; keep them reachable until here.
    resourceManager.unregisterMemoryUsageChangedListener(memoryListener);
    resourceManager.unregisterDiskUsageChangedListener(diskListener);
  }
}
