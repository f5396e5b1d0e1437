/*
 * Moves one experiment's assignment between processes as a Parcelable. Builder collects the
 * values, and the private builder constructor requires a name and a group. writeToParcel and the
 * Parcel constructor move the six fields in one fixed order, and Android rebuilds instances
 * through CREATOR. An instance cannot change once built, and its custom data is held as an
 * ImmutableMap.
 */
package com.facebook.abtest.qe.protocol.sync.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * The server's assignment of the user in one experiment: the group, whether the user is in the
 * experiment, the group's params, the hash of this data and how long an exposure log lasts.
 */
public class SyncQuickExperimentUserInfoResult implements Parcelable {
  private final String mExperimentName;
  private final String mGroup;
  private final boolean mIsInExperiment;
  private final String mHash;
  private final ImmutableMap<String, String> mCustomData;
  private final long mExposureTTLMs;

  private SyncQuickExperimentUserInfoResult(Builder builder) {
    // checkNotNull throws NullPointerException at build() when setExperimentName or setGroup was
    // never called, so an instance built through Builder has both.
    mExperimentName = Preconditions.checkNotNull(builder.mExperimentName);
    mGroup = Preconditions.checkNotNull(builder.mGroup);
    mIsInExperiment = builder.mIsInExperiment;
    // When their setters are not called, the hash and custom data keep the Builder's initial
    // values (the custom data is an empty map), the TTL stays 0 and the flag stays false.
    mHash = builder.mHash;
    mCustomData = builder.mCustomData;
    mExposureTTLMs = builder.mExposureTTLMs;
  }

  /**
   * Reads the fields in the order writeToParcel writes them.
   */
  @SuppressWarnings("unchecked")
  private SyncQuickExperimentUserInfoResult(Parcel in) {
    mExperimentName = in.readString();
    mGroup = in.readString();
    // A boolean travels as an int: writeToParcel writes 1 or 0, and any nonzero value reads back
    // as true.
    mIsInExperiment = in.readInt() != 0;
    mHash = in.readString();
    // readHashMap returns a raw map, hence the unchecked cast, and copying it into an ImmutableMap
    // gives the field its declared type; the class loader is what the parcel uses to resolve the
    // map's entries.
    mCustomData = ImmutableMap.copyOf((Map<String, String>)
        in.readHashMap(SyncQuickExperimentUserInfoResult.class.getClassLoader()));
    mExposureTTLMs = in.readLong();
  }

  public String getExperimentName() {
    return mExperimentName;
  }

  public String getGroup() {
    return mGroup;
  }

  public boolean isInExperiment() {
    return mIsInExperiment;
  }

  public String getHash() {
    return mHash;
  }

  public ImmutableMap<String, String> getCustomData() {
    return mCustomData;
  }

  public long getExposureTTLMs() {
    return mExposureTTLMs;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The write order must match the read order in the Parcel constructor field for field;
    // reordering or adding a field on one side only shifts every later read.
    parcel.writeString(mExperimentName);
    parcel.writeString(mGroup);
    parcel.writeInt(mIsInExperiment ? 1 : 0);
    parcel.writeString(mHash);
    // writeMap writes the ImmutableMap as a plain map, which the Parcel constructor reads back
    // with readHashMap and copies.
    parcel.writeMap(mCustomData);
    parcel.writeLong(mExposureTTLMs);
  }

  /**
   * Android calls createFromParcel to rebuild an instance on the receiving side; newArray only
   * allocates an array of nulls of the given size.
   */
  public static final Parcelable.Creator<SyncQuickExperimentUserInfoResult> CREATOR =
      new Parcelable.Creator<SyncQuickExperimentUserInfoResult>() {
        public SyncQuickExperimentUserInfoResult createFromParcel(Parcel in) {
          return new SyncQuickExperimentUserInfoResult(in);
        }

        public SyncQuickExperimentUserInfoResult[] newArray(int size) {
          return new SyncQuickExperimentUserInfoResult[size];
        }
      };

  /**
   * Nothing is checked until build(), and each setter returns the builder for chaining.
   */
  public static class Builder {
    private String mExperimentName;
    private String mGroup;
    private boolean mIsInExperiment;
    private String mHash = "";
    private ImmutableMap<String, String> mCustomData = ImmutableMap.of();
    private long mExposureTTLMs;

    public Builder setExperimentName(String experimentName) {
      mExperimentName = experimentName;
      return this;
    }

    public Builder setGroup(String group) {
      mGroup = group;
      return this;
    }

    public Builder setIsInExperiment(boolean isInExperiment) {
      mIsInExperiment = isInExperiment;
      return this;
    }

    public Builder setHash(String hash) {
      mHash = hash;
      return this;
    }

    public Builder setCustomData(ImmutableMap<String, String> customData) {
      mCustomData = customData;
      return this;
    }

    public Builder setExposureTTLMs(long exposureTTLMs) {
      mExposureTTLMs = exposureTTLMs;
      return this;
    }

    /**
     * Each call creates a new instance from the builder's current values, so one builder can
     * produce several results.
     */
    public SyncQuickExperimentUserInfoResult build() {
      return new SyncQuickExperimentUserInfoResult(this);
    }
  }
}
