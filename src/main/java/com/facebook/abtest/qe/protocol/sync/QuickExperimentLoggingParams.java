/*
 * Carries the uid, experiment name and group of one exposure as a Parcelable, so
 * QuickExperimentLogger can put it in a Bundle for the LOG_TO_QE operation and the logging method
 * can read it back. The Parcel constructor and writeToParcel have to agree on field order, and
 * Android rebuilds the object through CREATOR.
 */
package com.facebook.abtest.qe.protocol.sync;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One exposure to log: the user saw the given group of the experiment.
 */
public class QuickExperimentLoggingParams implements Parcelable {
  private final String mUid;
  private final String mExperimentName;
  private final String mGroup;

  public QuickExperimentLoggingParams(String uid, String experimentName, String group) {
    mUid = uid;
    mExperimentName = experimentName;
    mGroup = group;
  }

  private QuickExperimentLoggingParams(Parcel in) {
    // Reading the fields in any other order than writeToParcel wrote them would silently swap uid,
    // name and group, since all three are plain strings.
    this(in.readString(), in.readString(), in.readString());
  }

  public String getUid() {
    return mUid;
  }

  public String getExperimentName() {
    return mExperimentName;
  }

  public String getGroup() {
    return mGroup;
  }

  @Override
  public int describeContents() {
    // No file descriptors are held, so no content flags are reported.
    return 0;
  }

  /**
   * Write order is uid, experiment, group; the Parcel constructor reads it back in that order.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(mUid);
    parcel.writeString(mExperimentName);
    parcel.writeString(mGroup);
  }

  public static final Parcelable.Creator<QuickExperimentLoggingParams> CREATOR =
      new Parcelable.Creator<QuickExperimentLoggingParams>() {
        public QuickExperimentLoggingParams createFromParcel(Parcel in) {
          return new QuickExperimentLoggingParams(in);
        }

        public QuickExperimentLoggingParams[] newArray(int size) {
          return new QuickExperimentLoggingParams[size];
        }
      };
}
