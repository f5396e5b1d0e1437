package com.facebook.device_id;

import com.facebook.inject.AbstractLibraryModule;

/**
 * The device id library: holds the set of callbacks told of a change of the device id, which
 * other modules add to.
 */
public class DeviceIdModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    declareMultiBinding(DeviceIdChangedCallback.class);
  }
}
