/*
 * Holds a step name that Jackson maps from JSON, with a no-argument constructor for Jackson, and
 * carries it through Parcels as a single string.
 */
package com.facebook.ipc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One step of a new-user experience, as the server names it.
 */
public class NuxStep implements Parcelable {
  @JsonProperty("name")
  public final String name;

  public NuxStep(String name) {
    this.name = name;
  }

  public NuxStep() {
    this((String) null);
  }

  /**
   * Must read in the order writeToParcel writes; here that is just the name, which may be null.
   */
  private NuxStep(Parcel source) {
    this(source.readString());
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
  }

  public static final Parcelable.Creator<NuxStep> CREATOR = new Parcelable.Creator<NuxStep>() {
    public NuxStep createFromParcel(Parcel in) {
      return new NuxStep(in);
    }

    public NuxStep[] newArray(int size) {
      return new NuxStep[size];
    }
  };
}
