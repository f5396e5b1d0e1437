package com.facebook.analytics;

import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.annotation.Nullable;

/**
 * An event as the analytics logger records it: its type, when it happened (unset until the event
 * or the logger sets it), and the user and process it came from. Subclasses add what they carry
 * and write the whole event as the JSON that is uploaded.
 */
public abstract class HoneyAnalyticsEvent {
  /**
   * The time of an event whose time is not set yet.
   */
  public static final long UNSET_TIME = -1;

  protected final String type;
  private long mTime = UNSET_TIME;
  @Nullable private String mUserId;
  @Nullable private String mProcessName;

  protected HoneyAnalyticsEvent(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public HoneyAnalyticsEvent setTime(long time) {
    mTime = time;
    return this;
  }

  public long getTime() {
    return mTime;
  }

  public void setUserId(@Nullable String userId) {
    mUserId = userId;
  }

  @Nullable
  public String getUserId() {
    return mUserId;
  }

  protected void setProcessName(@Nullable String processName) {
    mProcessName = processName;
  }

  @Nullable
  protected String getProcessName() {
    return mProcessName;
  }

  /**
   * The event as it is uploaded.
   */
  public abstract ObjectNode toJson();
}
