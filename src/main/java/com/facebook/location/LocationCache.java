package com.facebook.location;

import android.location.Location;

import com.facebook.common.time.Clock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the best location found by the last location request, so the next request can start
 * from it.
 */
@Singleton
public class LocationCache {
  private final Clock mClock;
  private Location mLastLocation;

  @Inject
  public LocationCache(Clock clock) {
    mClock = clock;
  }

  /**
   * @param maxAgeMs the oldest fix to return, or {@link GetDeviceLocationParams#NO_AGE_LIMIT}
   * @return the last location, or null if there is none of that age
   */
  public synchronized Location getLastLocation(long maxAgeMs) {
    if (mLastLocation != null && maxAgeMs != GetDeviceLocationParams.NO_AGE_LIMIT
        && mClock.now() - mLastLocation.getTime() > maxAgeMs) {
      return null;
    }
    return mLastLocation;
  }

  public synchronized void setLastLocation(Location location) {
    mLastLocation = location;
  }
}
