package com.facebook.analytics.periodicreporters;

import com.facebook.analytics.HoneyClientEvent;

/**
 * Adds a part's own facts (such as where its cache is kept) to the periodic device info event.
 */
public interface DeviceInfoPeriodicReporterAdditionalInfo {
  void addAdditionalInfo(HoneyClientEvent deviceInfoEvent);
}
