/*
 * Tracer marker names for the phases of initialization, each made by appending a phase name to one
 * shared base prefix.
 */
package com.facebook.common.init;

/**
 * Constants for init tracer traces
 */
public class AppInitPerfMarkers {

  /**
   * Changing this prefix renames every marker below at once.
   */
  public static final String PERF_MARKER_BASE = "INeedInit.";

  public static final String HIGH_PRI_BG_THREAD_MARKER =
      PERF_MARKER_BASE + "HighPriorityInitOnBackgroundThread";
  public static final String LOW_PRI_BG_THREAD_MARKER =
      PERF_MARKER_BASE + "LowPriorityInitOnBackgroundThread";
  public static final String LOW_PRI_UI_THREAD_MARKER =
      PERF_MARKER_BASE + "LowPriorityInitOnUiThread";

  public static final String AFTER_UI_BG_THREAD_MARKER =
      PERF_MARKER_BASE + "AfterUILoadedInitOnBackgroundThread";
}
