package com.facebook.fbservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The Android service behind the service queues: BlueServiceQueueManager keeps it bound while
 * operations are pending, so the system treats the process as running a service until they are
 * done.
 */
public class BlueService extends Service {
  private final IBinder mBinder = new Binder();

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }
}
