package com.facebook.debug.tracer;

import com.facebook.debug.log.BLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Times a piece of work. A tracer measures from startTracer() to stop(). While a trace is open on
 * the thread (initCurrentTrace), every tracer stopped there that took at least the trace's
 * threshold, and every comment, is recorded, indented by how deeply tracers were nested, until
 * the trace is printed or cleared.
 */
public class Tracer {
  private static final ThreadLocal<Trace> sCurrentTrace = new ThreadLocal<Trace>();
  private static final ThreadLocal<int[]> sDepth = new ThreadLocal<int[]>() {
    @Override
    protected int[] initialValue() {
      return new int[1];
    }
  };

  private final String mName;
  private final long mStartNanos;
  private final int mDepth;
  private final Thread mThread;
  private long mElapsedMs = -1;

  private Tracer(String name) {
    mName = name;
    mDepth = sDepth.get()[0]++;
    mThread = Thread.currentThread();
    mStartNanos = System.nanoTime();
  }

  public static Tracer startTracer(String name) {
    return new Tracer(name);
  }

  public void stop() {
    stopAndReturnElapsedMs();
  }

  /**
   * Stopping again returns the time of the first stop. A tracer stopped on another thread than
   * the one it started on is timed but not recorded.
   */
  public long stopAndReturnElapsedMs() {
    if (mElapsedMs < 0) {
      mElapsedMs = (System.nanoTime() - mStartNanos) / 1000000;
      if (mThread != Thread.currentThread()) {
        return mElapsedMs;
      }
      sDepth.get()[0] = mDepth;
      Trace trace = sCurrentTrace.get();
      if (trace != null && mElapsedMs >= trace.mThresholdMs) {
        trace.add(mDepth, mElapsedMs + "ms " + mName);
      }
    }
    return mElapsedMs;
  }

  /**
   * Opens a new trace on this thread, dropping any open one. Tracers faster than thresholdMs are
   * left out of it.
   */
  public static void initCurrentTrace(long thresholdMs) {
    sCurrentTrace.set(new Trace(thresholdMs));
  }

  public static void addComment(String comment) {
    Trace trace = sCurrentTrace.get();
    if (trace != null) {
      trace.add(sDepth.get()[0], comment);
    }
  }

  public static void clearCurrentTrace() {
    sCurrentTrace.remove();
  }

  /**
   * Logs the open trace at debug level, one line per entry, then clears it.
   */
  public static void clearAndPrintCurrentTrace(Class<?> tag) {
    Trace trace = sCurrentTrace.get();
    clearCurrentTrace();
    if (trace != null) {
      for (String line : trace.mLines) {
        BLog.d(tag, line);
      }
    }
  }

  private static class Trace {
    private final long mThresholdMs;
    private final List<String> mLines = new ArrayList<String>();

    Trace(long thresholdMs) {
      mThresholdMs = thresholdMs;
    }

    void add(int depth, String line) {
      StringBuilder indented = new StringBuilder();
      for (int i = 0; i < depth; i++) {
        indented.append("  ");
      }
      mLines.add(indented.append(line).toString());
    }
  }
}
