/*
 * Creates a GetDeviceLocationExecutor for the injector by looking up each constructor dependency
 * in the order the constructor takes them. The scheduled executor is looked up by its
 * ForLightweightTaskHandlerThread qualifier, so it is the handler thread the executor's runnables
 * need.
 */
package com.facebook.location;

import android.location.LocationManager;

import com.facebook.common.executors.ForLightweightTaskHandlerThread;
import com.facebook.common.time.Clock;
import com.facebook.inject.AbstractProvider;
import com.facebook.zero.ZeroFeatureVisibilityHelper;

import java.util.concurrent.ScheduledExecutorService;

public final class GetDeviceLocationExecutorAutoProvider extends AbstractProvider<GetDeviceLocationExecutor> {
  @Override
  public GetDeviceLocationExecutor get() {
    return new GetDeviceLocationExecutor(
        getInstance(LocationManager.class),
        getInstance(LocationCache.class),
        getInstance(ScheduledExecutorService.class, ForLightweightTaskHandlerThread.class),
        getInstance(Clock.class),
        getInstance(ZeroFeatureVisibilityHelper.class));
  }
}
