package com.facebook.device_id;

/**
 * Is told when the device id changes, so what was set up for the old id is set up again.
 */
public interface DeviceIdChangedCallback {
  void onDeviceIdChanged();
}
