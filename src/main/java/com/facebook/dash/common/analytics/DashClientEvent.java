package com.facebook.dash.common.analytics;

import com.facebook.analytics.HoneyClientEvent;

/**
 * Base class to log analytics events which occur within the Dash application process.
 **/
public class DashClientEvent extends HoneyClientEvent {

  public static final String DASH_INTERFACE = "dash";

  /**
   * Every event built here is tagged with the "dash" app interface.
   */
  public DashClientEvent(String eventName) {
    super(eventName);
    // assumption is all events logged through DashClientEvent come from Dash Core
    setAppInterface(DASH_INTERFACE);
  }

  @Override
  public DashClientEvent setTime(long time) {
    super.setTime(time);
    return this;
  }

  @Override
  public void setProcessName(String processName) {
    super.setProcessName(processName);
  }

  @Override
  public String getProcessName() {
    return super.getProcessName();
  }

  /**
   * Return true if the DashClientEvent represents a Dash "core" user
   * action. DashInteractionLogger may then report a time-based sample of
   * these events as core events.  Default return value is false.
   * see DashInteractionLogger
   */
  protected boolean isDashCoreAction() {
    // Subclasses return true to opt into hourly core-event sampling.
    return false;
  }
}
