/*
 * Holds one experiment's synced definition: its name, group names, per-group string parameter
 * maps, default group and expiration value. Instances are made through Builder or rebuilt from a
 * Parcel. writeToParcel and the Parcel constructor must handle the five fields in the same order
 * (name, groups, configs, default group, expiration), or unparcelled values shift into the wrong
 * fields.
 */
package com.facebook.abtest.qe.protocol.sync.full;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyncQuickExperimentMetaInfoResult implements Parcelable {
  private final String mExperimentName;
  private final List<String> mGroups;
  private final ImmutableMap<String, Map<String, String>> mGroupConfigs;
  private final String mDefaultGroup;
  private final long mExpiration;

  /**
   * Name and groups are required, so build() throws NullPointerException when either was never
   * set; configs and default group may stay null, and expiration defaults to 0.
   */
  private SyncQuickExperimentMetaInfoResult(Builder builder) {
    mExperimentName = Preconditions.checkNotNull(builder.mExperimentName);
    mGroups = Preconditions.checkNotNull(builder.mGroups);
    mGroupConfigs = builder.mGroupConfigs;
    mDefaultGroup = builder.mDefaultGroup;
    mExpiration = builder.mExpiration;
  }

  public String getExperimentName() {
    return mExperimentName;
  }

  public List<String> getGroups() {
    return mGroups;
  }

  public ImmutableMap<String, Map<String, String>> getGroupConfigs() {
    return mGroupConfigs;
  }

  public String getDefaultGroup() {
    return mDefaultGroup;
  }

  public long getExpiration() {
    return mExpiration;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof SyncQuickExperimentMetaInfoResult)) {
      return false;
    }

    SyncQuickExperimentMetaInfoResult that = (SyncQuickExperimentMetaInfoResult)other;

    // Compares all five fields, tolerating nulls through Objects.equal, and matches the fields
    // hashed in hashCode so equal results hash alike.
    return Objects.equal(this.mExperimentName, that.getExperimentName()) &&
           Objects.equal(this.mGroups, that.getGroups()) &&
           Objects.equal(this.mGroupConfigs, that.getGroupConfigs()) &&
           Objects.equal(this.mDefaultGroup, that.getDefaultGroup()) &&
           Objects.equal(this.mExpiration, that.getExpiration());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        mExperimentName,
        mGroups,
        mGroupConfigs,
        mDefaultGroup, mExpiration);
  }

  public SyncQuickExperimentMetaInfoResult(Parcel in) {
    mExperimentName = in.readString();
    mGroups = new ArrayList<String>();
    // Fills the fresh list with the count-prefixed strings that writeStringArray produced.
    in.readStringList(mGroups);
    // The map comes back as a HashMap loaded with this class's class loader and is copied so the
    // field stays immutable.
    mGroupConfigs = ImmutableMap.copyOf(
        in.readHashMap(SyncQuickExperimentMetaInfoResult.class.getClassLoader()));

    mDefaultGroup = in.readString();
    mExpiration = in.readLong();
  }

  /**
   * Lets Android rebuild results from a Parcel by delegating to the Parcel constructor.
   */
  public static final Parcelable.Creator<SyncQuickExperimentMetaInfoResult> CREATOR =
      new Parcelable.Creator<SyncQuickExperimentMetaInfoResult>() {
        public SyncQuickExperimentMetaInfoResult createFromParcel(Parcel in) {
          return new SyncQuickExperimentMetaInfoResult(in);
        }

        public SyncQuickExperimentMetaInfoResult[] newArray(int size) {
          return new SyncQuickExperimentMetaInfoResult[size];
        }
      };

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(mExperimentName);
    // Groups go out as an array sized to the list, e.g. [control, test] becomes a two-element
    // array.
    parcel.writeStringArray(mGroups.toArray(new String[mGroups.size()]));
    parcel.writeMap(mGroupConfigs);
    parcel.writeString(mDefaultGroup);
    parcel.writeLong(mExpiration);
  }

  /**
   * Mutable staging object; setters return this so calls chain, and build() reads the values when
   * it runs.
   */
  public static class Builder {
    private String mExperimentName;
    private List<String> mGroups;
    private ImmutableMap<String, Map<String, String>> mGroupConfigs;
    private String mDefaultGroup;
    private long mExpiration;

    public Builder setExperimentName(String name) {
      mExperimentName = name;
      return this;
    }

    public Builder setGroups(List<String> groups) {
      mGroups = groups;
      return this;
    }

    public Builder setGroupConfigs(ImmutableMap<String, Map<String, String>>
        groupConfigs) {
      mGroupConfigs = groupConfigs;
      return this;
    }

    public Builder setDefaultGroup(String defaultGroup) {
      mDefaultGroup = defaultGroup;
      return this;
    }

    public Builder setExpiration(long expiration) {
      mExpiration = expiration;
      return this;
    }

    public SyncQuickExperimentMetaInfoResult build() {
      SyncQuickExperimentMetaInfoResult result =
          new SyncQuickExperimentMetaInfoResult(this);

      return result;
    }
  }
}
