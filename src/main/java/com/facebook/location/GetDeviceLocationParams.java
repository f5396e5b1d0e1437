package com.facebook.location;

import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Parameters used to configure a query to get the current device location.
 *
 * <p>See the documentation of the various setters provided by {@link Builder} for details on
 * the effect of each parameter.
 *
 * <p>Generally speaking, use {@link #defaultParams()} and override only what you need.
 */
@Immutable
public class GetDeviceLocationParams implements Parcelable {

  /**
   * Sentinel values. The setters accept values >= 0 or exactly -1; any other negative throws
   * IllegalArgumentException. Checks compare with ==, so pass these constants.
   */
  public static final long NO_AGE_LIMIT = -1;
  public static final float NO_ACCURACY_LIMIT = -1;

  /**
   * One shared instance is safe to hand out because every field is final and the provider set is
   * immutable.
   */
  private static final GetDeviceLocationParams DEFAULT_INSTANCE = builder().build();

  public final long timeoutMs;
  public final long progressMaxAgeMs;
  public final float progressMaxAccuracyMeters;
  public final long minTimeBetweenProgressMs;
  public final float minDistanceBetweenProgressMeters;
  public final long finishMaxAgeMs;
  public final float finishMaxAccuracyMeters;
  public final long significantTimeDeltaMs;
  public final float significantAccuracyDeltaMeters;
  public final Set<String> desiredLocationProviders;
  public final boolean disableCache;
  public final long hardAgeLimitMs;

  public static GetDeviceLocationParams defaultParams() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Returns a new {@link Builder} instance to create immutable
   * {@link GetDeviceLocationParams} instances.
   * <p>
   * Usage:
   * <pre>
   * GetDeviceLocationParams params = GetDeviceLocationParams.builder()
   *     .setTimeoutMs(5000)
   *     .setProgressMaxAgeMs(100000)
   *     .build();
   * </pre>
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder class for immutable {@link GetDeviceLocationParams} instances.
   */
  public static class Builder {
    // Defaults
    private long mTimeoutMs = 5000L;
    private long mProgressMaxAgeMs = 120000L;
    /**
     * Progress has no accuracy limit by default, so only age and spacing gate it.
     */
    private float mProgressMaxAccuracyMeters = NO_ACCURACY_LIMIT;
    private long mMinTimeBetweenProgressMs = 250L;
    private float mMinDistanceBetweenProgressMeters = 10.0F;
    private long mFinishMaxAgeMs = 120000L;
    private float mFinishMaxAccuracyMeters = 100.0F;
    private long mSignificantTimeDeltaMs = 120000L;
    private float mSignificantAccuracyDeltaMeters = 200.0F;
    private ImmutableSet<String> mDesiredLocationProviders =
        ImmutableSet.of(LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER,
            LocationManager.PASSIVE_PROVIDER);
    private boolean mDisableCache = false;
    // 15 minutes
    private long mHardAgeLimitMs = 15 * 60 * 1000;

    /**
     * Set the amount of time to wait after {@link GetDeviceLocationExecutor#submit} is called to
     * stop listening for location updates.
     * @see #mTimeoutMs
     */
    public Builder setTimeoutMs(long timeoutMs) {
      // Zero is allowed and means finish at once with the cached best location, without
      // registering listeners.
      Preconditions.checkArgument(timeoutMs >= 0);
      mTimeoutMs = timeoutMs;
      return this;
    }

    /**
     * Set the oldest age allowed for a location to be considered good enough to send to the
     * progress callback.
     * <p>
     * Use {@link #NO_AGE_LIMIT} to disable the age requirement for the location to be considered
     * "good enough".
     * @see #mProgressMaxAgeMs
     */
    public Builder setProgressMaxAgeMs(long progressMaxAgeMs) {
      Preconditions.checkArgument(progressMaxAgeMs >= 0 ||
          progressMaxAgeMs == NO_AGE_LIMIT);
      mProgressMaxAgeMs = progressMaxAgeMs;
      return this;
    }

    /**
     * Set the minimum accuracy for a location to be considered good enough to send to the
     * progress callback.
     * <p>
     * Use {@link #NO_ACCURACY_LIMIT} to disable the accuracy requirement for the location to be
     * considered "good enough"
     * @see #mProgressMaxAccuracyMeters
     */
    public Builder setProgressMaxAccuracyMeters(float progressMaxAccuracyMeters) {
      Preconditions.checkArgument(progressMaxAccuracyMeters >= 0 ||
          progressMaxAccuracyMeters == NO_ACCURACY_LIMIT);
      mProgressMaxAccuracyMeters = progressMaxAccuracyMeters;
      return this;
    }

    /**
     * Set the amount of time that must elapse between locations sent to the
     * progress callback.
     * @see #mMinTimeBetweenProgressMs
     */
    public Builder setMinTimeBetweenProgressMs(long minTimeBetweenProgressMs) {
      // This value is also passed to requestLocationUpdates as the provider's minimum update
      // interval.
      Preconditions.checkArgument(minTimeBetweenProgressMs >= 0);
      mMinTimeBetweenProgressMs = minTimeBetweenProgressMs;
      return this;
    }

    /**
     * Set the distance that must lie between locations sent to the progress callback.
     * @see #mMinDistanceBetweenProgressMeters
     */
    public Builder setMinDistanceBetweenProgressMeters(float minDistanceBetweenProgressMeters) {
      // This value is also passed to requestLocationUpdates as the minimum update distance.
      Preconditions.checkArgument(minDistanceBetweenProgressMeters >= 0);
      mMinDistanceBetweenProgressMeters = minDistanceBetweenProgressMeters;
      return this;
    }

    /**
     * Set the oldest age allowed for a location to be considered good enough to finish the
     * location retrieval operation with.
     * @see #mFinishMaxAgeMs
     */
    public Builder setFinishMaxAgeMs(long finishMaxAgeMs) {
      Preconditions.checkArgument(finishMaxAgeMs >= 0 || finishMaxAgeMs == NO_AGE_LIMIT);
      mFinishMaxAgeMs = finishMaxAgeMs;
      return this;
    }

    /**
     * Set the minimum accuracy for a location to be considered good enough to finish the
     * location retrieval operation with.
     * @see #mFinishMaxAccuracyMeters
     */
    public Builder setFinishMaxAccuracyMeters(float finishMaxAccuracyMeters) {
      Preconditions.checkArgument(finishMaxAccuracyMeters >= 0 ||
          finishMaxAccuracyMeters == NO_ACCURACY_LIMIT);
      mFinishMaxAccuracyMeters = finishMaxAccuracyMeters;
      return this;
    }

    /**
     * Specify the minimum amount of time that must elapse before a location is considered
     * lower priority, regardless of accuracy.
     * @see #mSignificantTimeDeltaMs
     */
    public Builder setSignificantTimeDeltaMs(long significantTimeDeltaMs) {
      Preconditions.checkArgument(significantTimeDeltaMs >= 0);
      mSignificantTimeDeltaMs = significantTimeDeltaMs;
      return this;
    }

    /**
     * Specify how much less accurate a newer location from the same provider may be and still
     * replace the current best location, if it is not a significant time delta.
     * @see #mSignificantAccuracyDeltaMeters
     */
    public Builder setSignificantAccuracyDeltaMeters(float significantAccuracyDeltaMeters) {
      Preconditions.checkArgument(significantAccuracyDeltaMeters >= 0);
      mSignificantAccuracyDeltaMeters = significantAccuracyDeltaMeters;
      return this;
    }

    /**
     * Specify the location providers that should be listened to.
     * @see #mDesiredLocationProviders
     */
    public Builder setDesiredLocationProviders(ImmutableSet<String> desiredLocationProviders) {
      Preconditions.checkNotNull(desiredLocationProviders);
      // Empty sets are rejected here, but every provider can still be filtered out at run time,
      // which completes the operation with null.
      Preconditions.checkArgument(!desiredLocationProviders.isEmpty());
      mDesiredLocationProviders = desiredLocationProviders;
      return this;
    }

    /**
     * Disables reading a cached location for the purpose of determining the best current
     * location.
     * @see #mDisableCache
     */
    public Builder setDisableCache(boolean disableCache) {
      // With the cache disabled and a zero timeout, the result is always null.
      mDisableCache = disableCache;
      return this;
    }

    /**
     * Set the oldest age allowed for a location to be returned as the result.
     * @see #mHardAgeLimitMs
     */
    public Builder setHardAgeLimitMs(long hardAgeLimitMs) {
      // This limit is checked only on the final result, never on progress locations.
      Preconditions.checkArgument(hardAgeLimitMs >= 0 || hardAgeLimitMs == NO_AGE_LIMIT);
      mHardAgeLimitMs = hardAgeLimitMs;
      return this;
    }

    /**
     * Builds a new {@link GetDeviceLocationParams} instance.
     */
    public GetDeviceLocationParams build() {
      return new GetDeviceLocationParams(this);
    }
  }

  private GetDeviceLocationParams(Builder builder) {
    this.timeoutMs = builder.mTimeoutMs;
    this.progressMaxAgeMs = builder.mProgressMaxAgeMs;
    this.progressMaxAccuracyMeters = builder.mProgressMaxAccuracyMeters;
    this.minTimeBetweenProgressMs = builder.mMinTimeBetweenProgressMs;
    this.minDistanceBetweenProgressMeters = builder.mMinDistanceBetweenProgressMeters;
    this.finishMaxAgeMs = builder.mFinishMaxAgeMs;
    this.finishMaxAccuracyMeters = builder.mFinishMaxAccuracyMeters;
    this.significantTimeDeltaMs = builder.mSignificantTimeDeltaMs;
    this.significantAccuracyDeltaMeters = builder.mSignificantAccuracyDeltaMeters;
    this.desiredLocationProviders = builder.mDesiredLocationProviders;
    this.disableCache = builder.mDisableCache;
    this.hardAgeLimitMs = builder.mHardAgeLimitMs;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(timeoutMs);
    dest.writeLong(progressMaxAgeMs);
    dest.writeFloat(progressMaxAccuracyMeters);
    dest.writeLong(minTimeBetweenProgressMs);
    dest.writeFloat(minDistanceBetweenProgressMeters);
    dest.writeLong(finishMaxAgeMs);
    dest.writeFloat(finishMaxAccuracyMeters);
    dest.writeLong(significantTimeDeltaMs);
    dest.writeFloat(significantAccuracyDeltaMeters);
    // A Set cannot be written directly, so it is sent as a list. It is read back through
    // ImmutableSet.copyOf.
    dest.writeStringList(ImmutableList.copyOf(desiredLocationProviders));
    // The boolean is written as the int 1 or 0; the reader treats only 1 as true.
    dest.writeInt(disableCache ? 1 : 0);
    dest.writeLong(hardAgeLimitMs);
  }

  /**
   * Reading from a Parcel bypasses the Builder checks, so the values are whatever the writer
   * stored.
   */
  private GetDeviceLocationParams(Parcel parcelIn) {
    timeoutMs = parcelIn.readLong();
    progressMaxAgeMs = parcelIn.readLong();
    progressMaxAccuracyMeters = parcelIn.readFloat();
    minTimeBetweenProgressMs = parcelIn.readLong();
    minDistanceBetweenProgressMeters = parcelIn.readFloat();
    finishMaxAgeMs = parcelIn.readLong();
    finishMaxAccuracyMeters = parcelIn.readFloat();
    significantTimeDeltaMs = parcelIn.readLong();
    significantAccuracyDeltaMeters = parcelIn.readFloat();
    List<String> locationProviderList = Lists.newArrayList();
    parcelIn.readStringList(locationProviderList);
    desiredLocationProviders = ImmutableSet.copyOf(locationProviderList);
    disableCache = parcelIn.readInt() == 1;
    hardAgeLimitMs = parcelIn.readLong();
  }

  public static final Parcelable.Creator<GetDeviceLocationParams> CREATOR =
      new Parcelable.Creator<GetDeviceLocationParams>() {
    public GetDeviceLocationParams createFromParcel(Parcel in) {
      return new GetDeviceLocationParams(in);
    }

    public GetDeviceLocationParams[] newArray(int size) {
      return new GetDeviceLocationParams[size];
    }
  };
}
