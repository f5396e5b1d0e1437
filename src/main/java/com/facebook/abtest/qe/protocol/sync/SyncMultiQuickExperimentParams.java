/*
 * Bundles a uid with an ordered list of experiment name and hash pairs for one multi-experiment
 * sync; it is built through Builder and passed between components as a Parcelable. The builder
 * path checks the uid for null and freezes the list into an ImmutableList. The Parcel path
 * rebuilds a plain ArrayList through the CREATOR of SyncQuickExperimentParams.
 */
package com.facebook.abtest.qe.protocol.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * A user and the experiments, each with the client's hash, whose assignments are synced for them.
 */
public class SyncMultiQuickExperimentParams implements Parcelable {
  private final String mUid;
  private final List<SyncQuickExperimentParams> mQuickExperimentParams;

  private SyncMultiQuickExperimentParams(Builder builder) {
    // A missing uid fails here with a NullPointerException when build is called; the uid later
    // becomes part of the request path.
    mUid = Preconditions.checkNotNull(builder.mUid);
    mQuickExperimentParams = builder.mQuickExperimentParams.build();
  }

  private SyncMultiQuickExperimentParams(Parcel in) {
    // The uid is read first and the typed list second, the order in which writeToParcel writes
    // them.
    mUid = in.readString();
    // This list is a mutable ArrayList, unlike the ImmutableList from the builder, because
    // readTypedList fills a list that already exists.
    mQuickExperimentParams = new ArrayList<SyncQuickExperimentParams>();
    in.readTypedList(mQuickExperimentParams, SyncQuickExperimentParams.CREATOR);
  }

  public String getUid() {
    return mUid;
  }

  public List<SyncQuickExperimentParams> getQuickExperimentParams() {
    return mQuickExperimentParams;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(mUid);
    parcel.writeTypedList(mQuickExperimentParams);
  }

  public static final Parcelable.Creator<SyncMultiQuickExperimentParams> CREATOR =
      new Parcelable.Creator<SyncMultiQuickExperimentParams>() {
        public SyncMultiQuickExperimentParams createFromParcel(Parcel in) {
          return new SyncMultiQuickExperimentParams(in);
        }

        public SyncMultiQuickExperimentParams[] newArray(int size) {
          return new SyncMultiQuickExperimentParams[size];
        }
      };

  public static class Builder {
    private String mUid;
    /**
     * Entries keep the order in which they are added, and duplicates are kept; that order becomes
     * the order of the experiments JSON array sent to the server.
     */
    private final ImmutableList.Builder<SyncQuickExperimentParams> mQuickExperimentParams =
        ImmutableList.builder();

    public Builder setUid(String uid) {
      mUid = uid;
      return this;
    }

    public Builder addQuickExperimentParams(String experimentName, String hash) {
      mQuickExperimentParams.add(new SyncQuickExperimentParams(experimentName, hash));
      return this;
    }

    public SyncMultiQuickExperimentParams build() {
      return new SyncMultiQuickExperimentParams(this);
    }
  }
}
