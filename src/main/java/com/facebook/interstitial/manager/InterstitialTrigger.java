/*
 * Holds a trigger's action string, which Jackson fills from JSON and which crosses Parcels as that
 * single string.
 */
package com.facebook.interstitial.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A point in the app, named by its action, at which an interstitial may be shown.
 */
public class InterstitialTrigger implements Parcelable {
  @JsonProperty("action")
  public final String action;

  public InterstitialTrigger(String action) {
    this.action = action;
  }

  /**
   * The no-argument constructor lets Jackson create the object before it sets the action field
   * from JSON.
   */
  public InterstitialTrigger() {
    this((String) null);
  }

  /**
   * Reads back exactly the one string that writeToParcel writes, so the two must change together.
   */
  private InterstitialTrigger(Parcel source) {
    this(source.readString());
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(action);
  }

  public static final Parcelable.Creator<InterstitialTrigger> CREATOR =
      new Parcelable.Creator<InterstitialTrigger>() {
    public InterstitialTrigger createFromParcel(Parcel in) {
      return new InterstitialTrigger(in);
    }

    public InterstitialTrigger[] newArray(int size) {
      return new InterstitialTrigger[size];
    }
  };
}
