/*
 * Finds the device location by seeding with the best cached or last-known fix, then listening to
 * the usable providers until a fix meets the finish targets or the timeout fires. submit builds a
 * LocateUserOperation, a future whose constructor does all of the startup. Each incoming fix is
 * ranked by isBetterLocation, written back to LocationCache, and may be sent as progress or end
 * the operation. Registration and the timeout both run on the handler executor. Finishing removes
 * the listener, records how long each provider was listened to, and applies the hard age limit
 * before setting the result.
 */
package com.facebook.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.facebook.common.executors.ForLightweightTaskHandlerThread;
import com.facebook.common.time.Clock;
import com.facebook.common.util.StringUtil;
import com.facebook.debug.log.BLog;
import com.facebook.debug.tracer.Tracer;
import com.facebook.fbservice.service.BlueServiceProgressCallback;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.zero.ZeroFeatureVisibilityHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.AbstractFuture;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Executor that asynchronously locates the user and sends location updates based on criteria
 * specified in the params. See {@link GetDeviceLocationParams}.
 */
@Singleton
public class GetDeviceLocationExecutor {
  private static final Class<?> TAG = GetDeviceLocationExecutor.class;

  private final LocationManager mLocationManager;
  private final LocationCache mLocationCache;
  private final ScheduledExecutorService mHandlerExecutorService;
  private final ZeroFeatureVisibilityHelper mZeroFeatureVisibilityHelper;
  private final Clock mClock;

  @Inject
  public GetDeviceLocationExecutor(
      LocationManager locationManager,
      LocationCache locationCache,
      @ForLightweightTaskHandlerThread ScheduledExecutorService handlerExecutorService,
      Clock clock,
      ZeroFeatureVisibilityHelper zeroFeatureVisibilityHelper) {
    this.mLocationManager = locationManager;
    this.mLocationCache = locationCache;
    this.mHandlerExecutorService = handlerExecutorService;
    this.mClock = clock;
    this.mZeroFeatureVisibilityHelper = zeroFeatureVisibilityHelper;
  }

  /**
   * Retrieves the device's location based on criteria specified in {@code params}. Progress is
   * sent asynchronously to {@code callback}, if non-{@code null}.
   * <p>
   * The return value can be used to access auxiliary information about the location retrieval
   * operation.
   */
  public LocateUserOperation submit(GetDeviceLocationParams params,
      BlueServiceProgressCallback callback) {
    BLog.d(TAG, "Getting location. Target age: %d ms, Target accuracy: %f m, Timeout: %d ms",
        params.finishMaxAgeMs, params.finishMaxAccuracyMeters, params.timeoutMs);

    // Work starts inside the constructor, so the returned operation may already be done: zero
    // timeout, no usable provider, or a cached fix that meets the finish targets.
    return new LocateUserOperation(params, callback);
  }

  private String stringForLocation(Location location) {
    if (location == null) {
      return null;
    }
    return Objects.toStringHelper(location)
        .add("accuracy", location.getAccuracy() + " m")
        .add("age", locationAge(location) / 1000 + " s")
        .toString();
  }

  /**
   * Milliseconds from the fix time to the injected clock's now. A fix stamped later than now gets
   * a negative age, which passes every max-age check.
   */
  private long locationAge(Location location) {
    return mClock.now() - location.getTime();
  }

  /**
   * A null candidate never wins and any candidate beats a null best. Outside the significant time
   * window, newer wins and older loses whatever the accuracy. Inside it, a candidate wins if it is
   * more accurate, or newer and not less accurate, or newer from the same provider and worse by no
   * more than significantAccuracyDeltaMeters. With the defaults (120000 ms, 200 m), a fix 30 s
   * newer and 150 m worse wins only if it comes from the same provider. A fix with equal time and
   * accuracy loses.
   */
  @VisibleForTesting
  boolean isBetterLocation(Location location, Location currentBestLocation,
      GetDeviceLocationParams params) {
    if (location == null) {
      return false;
    }
    if (currentBestLocation == null) {
      return true;
    }

    long timeDelta = location.getTime() - currentBestLocation.getTime();
    boolean isSignificantlyNewer = timeDelta > params.significantTimeDeltaMs;
    boolean isSignificantlyOlder = timeDelta < -params.significantTimeDeltaMs;

    boolean isNewer = timeDelta > 0;

    if (isSignificantlyNewer) {
      return true;
    }
    if (isSignificantlyOlder) {
      return false;
    }

    // Accuracy is a radius in meters, so a positive delta means the candidate is worse.
    float accuracyDelta =
        location.getAccuracy() - currentBestLocation.getAccuracy();
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    boolean isSignificantlyLessAccurate = accuracyDelta > params.significantAccuracyDeltaMeters;

    boolean isFromSameProvider = isSameProvider(location.getProvider(),
        currentBestLocation.getProvider());

    return (isMoreAccurate
        || isNewer && !isLessAccurate
        || isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
  }

  /**
   * Objects.equal treats two null provider names as the same provider.
   */
  private boolean isSameProvider(String provider1, String provider2) {
    return Objects.equal(provider1, provider2);
  }

  /**
   * A future that completes either with a location that meets the target criteria or {@code null}
   * if a location cannot be determined for some reason.
   * <p>
   * Instances of this class are returned by {@link GetDeviceLocationExecutor#submit} to allow
   * access to auxiliary information about the location retrieval operation.
   */
  public class LocateUserOperation extends AbstractFuture<Location> {
    private final GetDeviceLocationParams mParams;
    private final ImmutableSet<String> mLocationProviders;
    private final MyLocationListener mLocationListener;

    /**
     * mFinished blocks a second finish. mTimedOut is set whenever the scheduled timeout runs, even
     * after an earlier finish. mListening records that at least one provider was registered.
     */
    private boolean mFinished;
    private boolean mTimedOut;
    private boolean mListening;

    private Location mBestLocation;
    /**
     * Updated only when a progress callback exists; it is the reference point for progress
     * spacing.
     */
    private Location mLastProgressLocation;

    private BlueServiceProgressCallback mProgressCallback;

    /**
     * A tracer is started for each provider when it is registered, and its elapsed time is copied
     * into the durations map when updates are removed.
     */
    private Map<String, Tracer> mLocationProviderTracers = Maps.newHashMap();
    private Map<String, Long> mLocationProviderDurations = Maps.newHashMap();

    LocateUserOperation(GetDeviceLocationParams params, BlueServiceProgressCallback callback) {
      mParams = params;
      mLocationListener = new MyLocationListener();

      mProgressCallback = callback;

      ImmutableSet.Builder<String> locationProvidersBuilder = ImmutableSet.builder();
      for (String locationProvider : params.desiredLocationProviders) {
        if (canUseLocationProvider(locationProvider)) {
          locationProvidersBuilder.add(locationProvider);
        }
      }
      mLocationProviders = locationProvidersBuilder.build();

      // The seed goes through onNewLocation, so it can send progress, be written to the cache, or
      // finish the operation immediately.
      Location bestLastLocation = getBestCachedLocation();

      if (bestLastLocation != null) {
        onNewLocation(bestLastLocation);
      }

      if (!mFinished) {
        // A zero timeout returns the cached best, possibly null, without listening.
        if (params.timeoutMs == 0) {
          finishWithLocation(mBestLocation);
        } else if (mLocationProviders.isEmpty()) {
          BLog.w(TAG, "None of the desired location providers are supported.");

          finishWithLocation(null);
        } else {
          mHandlerExecutorService.execute(
              new Runnable() {
                @Override
                public void run() {
                  BLog.d(TAG, "Registering location updates");
                  for (String locationProvider : mLocationProviders) {
                    registerLocationUpdates(locationProvider);
                  }
                }
              });

          // This runnable is never cancelled, so it still runs after an earlier finish.
          // onTimeout's mFinished check keeps it from finishing twice.
          mHandlerExecutorService.schedule(
              new Runnable() {
                @Override
                public void run() {
                  onTimeout();
                }
              },
              params.timeoutMs,
              TimeUnit.MILLISECONDS);
        }
      }
    }

    /**
     * Disabled providers are dropped. When location services are limited, providers with a
     * monetary cost are dropped too. For example, an enabled gps provider with no cost is kept.
     */
    private boolean canUseLocationProvider(String provider) {
      boolean canUse = true;

      if (!mLocationManager.isProviderEnabled(provider)) {
        // Can't use a disabled provider.
        canUse = false;
      } else if (mZeroFeatureVisibilityHelper.shouldLimitLocationServices()) {
        // When location services are limited, only providers without a monetary cost are used.
        LocationProvider locationProvider = mLocationManager.getProvider(provider);
        if (locationProvider.hasMonetaryCost()) {
          canUse = false;
        }
      }

      return canUse;
    }

    public ImmutableSet<String> getLocationProviders() { return mLocationProviders; }

    /**
     * Returns 0 for a provider that was never registered.
     */
    public long getLocationProviderDuration(String provider) {
      Preconditions.checkState(mFinished);
      return mLocationProviderDurations.containsKey(provider)
          ? mLocationProviderDurations.get(provider) : 0;
    }

    public boolean getTimedOut() {
      Preconditions.checkState(mFinished);

      return mTimedOut;
    }

    private Location getBestCachedLocation() {
      Location bestLastLocation = null;
      if (!mParams.disableCache) {
        List<String> allProviders = mLocationManager.getProviders(true);
        // The cache value is only a starting point. Each enabled provider's last-known fix may
        // replace it through isBetterLocation.
        bestLastLocation = mLocationCache.getLastLocation(-1);

        for (String provider : allProviders) {
          Location lastKnownLocation = mLocationManager.getLastKnownLocation(provider);
          if (isBetterLocation(lastKnownLocation, bestLastLocation, mParams)) {
            bestLastLocation = lastKnownLocation;
          }
        }
      }

      return bestLastLocation;
    }

    private void registerLocationUpdates(String provider) {
      if (mFinished) {
        // Already finished, so don't register a listener that would never be removed.
        return;
      }
      Tracer tracer = Tracer.startTracer(
          StringUtil.formatStrLocaleSafe("tracer for %s provider", provider));
      mLocationProviderTracers.put(provider, tracer);
      // Updates are throttled by the same minimum time and distance that space progress reports.
      mLocationManager.requestLocationUpdates(
          provider,
          mParams.minTimeBetweenProgressMs,
          mParams.minDistanceBetweenProgressMeters,
          mLocationListener);
      mListening = true;
    }

    private void unregisterLocationUpdates() {
      BLog.d(TAG, "Unregistering location updates");
      // One call removes the listener from every provider at once.
      mLocationManager.removeUpdates(mLocationListener);
      for (Map.Entry<String, Tracer> entry : mLocationProviderTracers.entrySet()) {
        String provider = entry.getKey();
        long duration = entry.getValue().stopAndReturnElapsedMs();
        mLocationProviderDurations.put(provider, duration);
      }
      mListening = false;
    }

    /**
     * Only onLocationChanged changes state; the other callbacks just log.
     */
    private class MyLocationListener implements LocationListener {
      @Override
      public void onLocationChanged(Location location) {
        BLog.d(TAG, "onLocationChanged: %s", stringForLocation(location));
        onNewLocation(location);
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
        BLog.d(TAG, "onStatusChanged: " + provider);
      }

      @Override
      public void onProviderEnabled(String provider) {
        BLog.d(TAG, "onProviderEnabled: " + provider);
      }

      @Override
      public void onProviderDisabled(String provider) {
        BLog.d(TAG, "onProviderDisabled: " + provider);
      }
    }

    /**
     * Fixes that don't rank better are ignored entirely. A better fix that arrives after finishing
     * still updates mBestLocation and the cache, but it sends nothing.
     */
    private void onNewLocation(Location location) {
      if (isBetterLocation(location, mBestLocation, mParams)) {
        BLog.d(TAG, "Got better location: %s", stringForLocation(location));
        mBestLocation = location;
        mLocationCache.setLastLocation(location);

        maybeSendProgressOrFinish(location);
      }
    }

    /**
     * Finishes with the best fix so far, even if that fix misses the finish targets or is null.
     */
    private void onTimeout() {
      mTimedOut = true;

      if (!mFinished) {
        finishWithLocation(mBestLocation);
      }
    }

    private void maybeSendProgressOrFinish(Location location) {
      if (mFinished) {
        return;
      }

      // Progress is checked before finish, so a fix that qualifies for both is reported as
      // progress and then becomes the result.
      if (shouldSendLocationAsProgress(location)) {
        sendLocationProgress(location);
      }
      if (shouldFinishWithLocation(location)) {
        finishWithLocation(location);
      }
    }

    private void sendLocationProgress(Location location) {
      Preconditions.checkNotNull(location);
      if (mProgressCallback != null) {
        mLastProgressLocation = location;
        mProgressCallback.onOperationProgress(OperationResult.forSuccess(location));
      }
    }

    private void finishWithLocation(Location location) {
      // Unregistering comes before the state check, so the listener is removed even on the path
      // that then throws.
      if (mListening) {
        unregisterLocationUpdates();
      }
      Preconditions.checkState(!mFinished);
      mFinished = true;
      // With the default hard limit of 900000 ms, a best fix 20 minutes old completes the future
      // with null. NO_AGE_LIMIT skips this check.
      if (location != null && mParams.hardAgeLimitMs != GetDeviceLocationParams.NO_AGE_LIMIT &&
          locationAge(location) >= mParams.hardAgeLimitMs) {
        set(null);
      } else {
        set(location);
      }
    }

    private boolean shouldSendLocationAsProgress(Location location) {
      return isLocationGoodEnoughForProgress(location)
          && isLocationDifferentEnoughForProgress(location);
    }

    /**
     * A fix without accuracy passes the progress accuracy check, but the finish check rejects it
     * unless the accuracy limit is NO_ACCURACY_LIMIT.
     */
    private boolean isLocationGoodEnoughForProgress(Location location) {
      return location != null
          && (mParams.progressMaxAgeMs == GetDeviceLocationParams.NO_AGE_LIMIT ||
                  locationAge(location) <= mParams.progressMaxAgeMs)
          && (mParams.progressMaxAccuracyMeters == GetDeviceLocationParams.NO_ACCURACY_LIMIT ||
                  !location.hasAccuracy() ||
                  location.getAccuracy() <= mParams.progressMaxAccuracyMeters);
    }

    /**
     * The first progress report always passes. After that, the fix must be both far enough away
     * and late enough. With the defaults of 10 m and 250 ms, a fix 12 m away but only 100 ms later
     * is not sent.
     */
    private boolean isLocationDifferentEnoughForProgress(Location location) {
      return mLastProgressLocation == null
          || location.distanceTo(mLastProgressLocation) >= mParams.minDistanceBetweenProgressMeters
          && location.getTime() - mLastProgressLocation.getTime() >= mParams.minTimeBetweenProgressMs;
    }

    /**
     * With the defaults of 120000 ms and 100 m, a fix 60 s old with 50 m accuracy finishes the
     * operation, but one with 150 m accuracy does not.
     */
    private boolean shouldFinishWithLocation(Location location) {
      return location != null
          && (mParams.finishMaxAgeMs == GetDeviceLocationParams.NO_AGE_LIMIT ||
                  locationAge(location) <= mParams.finishMaxAgeMs)
          && (mParams.finishMaxAccuracyMeters == GetDeviceLocationParams.NO_ACCURACY_LIMIT ||
                  (location.hasAccuracy() &&
                   location.getAccuracy() <= mParams.finishMaxAccuracyMeters));
    }
  }
}
