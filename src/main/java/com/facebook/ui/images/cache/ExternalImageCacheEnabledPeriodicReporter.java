package com.facebook.ui.images.cache;

import com.facebook.analytics.HoneyClientEvent;
import com.facebook.analytics.periodicreporters.DeviceInfoPeriodicReporterAdditionalInfo;
import com.facebook.ui.media.cache.DirectorySupplier;

/**
 * Adds to the device info event whether the image cache can keep files on external storage now.
 */
public class ExternalImageCacheEnabledPeriodicReporter
    implements DeviceInfoPeriodicReporterAdditionalInfo {
  private final DirectorySupplier mExternalDirectorySupplier;

  public ExternalImageCacheEnabledPeriodicReporter(DirectorySupplier externalDirectorySupplier) {
    mExternalDirectorySupplier = externalDirectorySupplier;
  }

  @Override
  public void addAdditionalInfo(HoneyClientEvent deviceInfoEvent) {
    deviceInfoEvent.addParameter(
        "external_image_cache_enabled", mExternalDirectorySupplier.get() != null);
  }
}
