package com.facebook.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Data about an app that a user has on their mobile device(s)
 */
public class MobileAppData implements Parcelable {
  private final ImmutableMap<Long, Boolean> mPushableApps;
  private final ImmutableMap<Long, Boolean> mTosedApps;
  private final ImmutableMap<Long, Long> mLastUsed;

  public MobileAppData(ImmutableMap<Long, Boolean> pushableApps,
      ImmutableMap<Long, Boolean> tosedApps, ImmutableMap<Long, Long> lastUsed) {
    mPushableApps = pushableApps;
    mTosedApps = tosedApps;
    mLastUsed = lastUsed;
  }

  /**
   * Reads the three maps in the order writeToParcel writes them. The casts are unchecked, so
   * reordering either side swaps maps without any error.
   */
  public MobileAppData(Parcel source) {
    //unchecked; Parcel is going to return what we give it
    @SuppressWarnings("unchecked")
    Map<Long, Boolean> pushableAppsSerialized = (Map<Long, Boolean>) source.readSerializable();
    // ImmutableMap.copyOf throws if the map read back is null or holds null keys or values.
    mPushableApps = ImmutableMap.copyOf(pushableAppsSerialized);

    @SuppressWarnings("unchecked")
    Map<Long, Boolean> tosedAppsSerialized = (Map<Long, Boolean>) source.readSerializable();
    mTosedApps = ImmutableMap.copyOf(tosedAppsSerialized);

    @SuppressWarnings("unchecked")
    Map<Long, Long> lastUsedSerialized = (Map<Long, Long>) source.readSerializable();
    mLastUsed = ImmutableMap.copyOf(lastUsedSerialized);
  }

  /**
   * @param appId the id of the app to check
   * @return If the user can receive push notifications from this app
   */
  public Boolean isAppPushable(Long appId) {
    // An unknown app id yields false rather than null, so the result can be unboxed without a
    // check.
    if (!mPushableApps.containsKey(appId)) {
      return false;
    } else {
      return mPushableApps.get(appId);
    }
  }

  /**
   * @param appId the id of the app to check
   * @return the stored TOS flag for this app, false if unknown
   */
  public Boolean isAppTosed(Long appId) {
    if (!mTosedApps.containsKey(appId)) {
      return false;
    } else {
      return mTosedApps.get(appId);
    }
  }

  /**
   * @param appId the id of the app to check
   * @return  When was the last time this user considered the app used
   */
  public Long getLastUsed(Long appId) {
    // Unlike the flag lookups, an unknown app id yields null, so callers must check before
    // unboxing.
    return (!mLastUsed.containsKey(appId) ? null : mLastUsed.get(appId));
  }


  /**
   * Two instances are equal only when all three maps hold the same entries.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    MobileAppData that = (MobileAppData) o;

    if (!mPushableApps.equals(that.mPushableApps)) {
      return false;
    }

    if (!mTosedApps.equals(that.mTosedApps)) {
      return false;
    }

    if (!mLastUsed.equals(that.mLastUsed)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = mPushableApps.hashCode();
    result = 31 * result + mTosedApps.hashCode();
    result = 31 * result + mLastUsed.hashCode();
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order must match the Parcel constructor, which reads the maps back in this sequence.
    dest.writeSerializable(mPushableApps);
    dest.writeSerializable(mTosedApps);
    dest.writeSerializable(mLastUsed);
  }

  public static final Creator<MobileAppData> CREATOR =
      new Creator<MobileAppData>() {
        @Override
        public MobileAppData createFromParcel(Parcel source) {
          return new MobileAppData(source);
        }

        @Override
        public MobileAppData[] newArray(int size) {
          return new MobileAppData[size];
        }
  };

  /**
   * The getters return the stored immutable maps, so callers cannot change this object's state
   * through them.
   */
  public ImmutableMap<Long, Boolean> getPushableApps() {
    return mPushableApps;
  }

  public ImmutableMap<Long, Boolean> getTosedApps() {
    return mTosedApps;
  }

  public ImmutableMap<Long, Long> getLastUsed() {
    return mLastUsed;
  }
}
