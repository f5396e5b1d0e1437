package com.facebook.common.diagnostics;

import android.os.Debug;

import com.google.common.base.Objects;

/**
 * One reading of the Java heap (from a Runtime) and the native heap, taken when it is built.
 * Java free is what can still be allocated before the heap limit: max minus used.
 */
public class MemoryInfo {
  /**
   * A heap limit at or below this marks a low memory device.
   */
  private static final long LOW_MEMORY_DEVICE_MAX_HEAP_BYTES = 32L * 1024 * 1024;

  public final long javaUsed;
  private final long mJavaMax;
  private final long mJavaFree;
  private final long mNativeMax;
  private final long mNativeFree;

  public MemoryInfo(Runtime runtime) {
    javaUsed = runtime.totalMemory() - runtime.freeMemory();
    mJavaMax = runtime.maxMemory();
    mJavaFree = mJavaMax - javaUsed;
    mNativeMax = Debug.getNativeHeapSize();
    mNativeFree = Debug.getNativeHeapFreeSize();
  }

  public long getJavaMax() {
    return mJavaMax;
  }

  public long getJavaFree() {
    return mJavaFree;
  }

  public long getNativeMax() {
    return mNativeMax;
  }

  public long getNativeFree() {
    return mNativeFree;
  }

  public boolean isLowMemoryDevice() {
    return mJavaMax <= LOW_MEMORY_DEVICE_MAX_HEAP_BYTES;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("javaUsed", javaUsed)
        .add("javaFree", mJavaFree)
        .add("javaMax", mJavaMax)
        .add("nativeFree", mNativeFree)
        .add("nativeMax", mNativeMax)
        .toString();
  }
}
