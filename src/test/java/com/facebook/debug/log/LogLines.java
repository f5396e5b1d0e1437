package com.facebook.debug.log;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines Robolectric has logged under a tag.
 */
public final class LogLines {
  private LogLines() {
  }

  @SuppressWarnings("unchecked")
  public static List<ShadowLog.LogItem> tagged(String tag) throws Exception {
    // Called by reflection: ShadowLog.getLogs() returns Robolectric's Guava list, whose package
    // the build moves in test classes.
    List<ShadowLog.LogItem> logs =
        (List<ShadowLog.LogItem>) ShadowLog.class.getMethod("getLogs").invoke(null);
    List<ShadowLog.LogItem> lines = new ArrayList<ShadowLog.LogItem>();
    for (ShadowLog.LogItem item : logs) {
      if (item.tag.equals(tag)) {
        lines.add(item);
      }
    }
    return lines;
  }
}
