/*
 * Pairs an int size with a URL string. Instances come from the public constructor, from JSON
 * through PicSquareUrlWithSizeDeserializer, or from a Parcel through CREATOR.
 */
package com.facebook.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.common.json.AutoGenJsonDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

@JsonDeserialize(using = PicSquareUrlWithSizeDeserializer.class)
@AutoGenJsonDeserializer
@Immutable
public class PicSquareUrlWithSize implements Parcelable {
  @JsonProperty("size")
  public final int size;

  @JsonProperty("url")
  public final String url;

  public PicSquareUrlWithSize(int size, String url) {
    this.size = Preconditions.checkNotNull(size);
    // Only url can be null, since size is a primitive, and a null url fails here with a
    // NullPointerException.
    this.url = Preconditions.checkNotNull(url);
  }

  /**
   * Zero arg constructor for JSON deserialization.
   */
  @SuppressWarnings("unused")
  private PicSquareUrlWithSize() {
    size = 0;
    url = null;
  }

  // PARCELABLE IMPLEMENTATION

  public static final Creator<PicSquareUrlWithSize> CREATOR = new Creator<PicSquareUrlWithSize>() {
    @Override
    public PicSquareUrlWithSize createFromParcel(Parcel source) {
      return new PicSquareUrlWithSize(source);
    }

    @Override
    public PicSquareUrlWithSize[] newArray(int size) {
      return new PicSquareUrlWithSize[size];
    }
  };

  private PicSquareUrlWithSize(Parcel source) {
    // The read order must match writeToParcel, with the int size first and then the url string,
    // and reordering either side would misread the Parcel.
    size = source.readInt();
    url = source.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(size);
    dest.writeString(url);
  }
}
