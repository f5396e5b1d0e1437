/*
 * Maps each feed service connection status to a fixed int code and back. A static SparseArray is
 * filled once when the enum loads and serves the reverse lookup.
 */
package com.facebook.dash.feedstore.model;

import android.util.SparseArray;

public enum AppFeedStatus {
  CONNECTED_ENABLED(0),
  CONNECTED_DISABLED(1),
  DISCONNECTED(2),
  EXPIRED(3),
  NOT_AVAILABLE(4);

  private static final SparseArray<AppFeedStatus> typesByValue = new SparseArray<AppFeedStatus>();

  static {
    for (AppFeedStatus status : AppFeedStatus.values()) {
      typesByValue.put(status.value, status);
    }
  }
  private int value;

  AppFeedStatus(int value) {
    this.value = value;
  }

  /**
   * Looks the code up in the table filled by the static block. A code with no constant, such as 5
   * or -1, returns null.
   */
  public static AppFeedStatus forValue(int value) {
    return typesByValue.get(value);
  }

  public int getValue() {
    return value;
  }

}
