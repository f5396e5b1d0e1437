/*
 * Holds one experiment name and the hash of the client's data for it. It parcels them so that
 * lists of them can travel inside SyncMultiQuickExperimentParams through writeTypedList and
 * CREATOR.
 */
package com.facebook.abtest.qe.protocol.sync;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One experiment to sync: its name and the hash of the data the client holds for it ("" for none).
 */
public class SyncQuickExperimentParams implements Parcelable {
  private final String mExperimentName;
  private final String mHash;

  /**
   * Neither value is checked here; the pair is passed unchanged into the experiments array of the
   * request.
   */
  public SyncQuickExperimentParams(String experimentName, String hash) {
    mExperimentName = experimentName;
    mHash = hash;
  }

  private SyncQuickExperimentParams(Parcel in) {
    // The name is read first and the hash second, the order in which writeToParcel writes them.
    mExperimentName = in.readString();
    mHash = in.readString();
  }

  public String getExperimentName() {
    return mExperimentName;
  }

  public String getHash() {
    return mHash;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(mExperimentName);
    parcel.writeString(mHash);
  }

  public static final Parcelable.Creator<SyncQuickExperimentParams> CREATOR =
      new Parcelable.Creator<SyncQuickExperimentParams>() {
        public SyncQuickExperimentParams createFromParcel(Parcel in) {
          return new SyncQuickExperimentParams(in);
        }

        public SyncQuickExperimentParams[] newArray(int size) {
          return new SyncQuickExperimentParams[size];
        }
      };
}
