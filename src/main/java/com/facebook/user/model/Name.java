/*
 * Holds a user's first, last and display names, any of them null, and picks the name to show from
 * them. It is read from JSON through NameDeserializer and the no-argument constructor. It travels
 * between Android components as a Parcelable that writes the three strings and reads them back in
 * the same order.
 */
package com.facebook.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.common.json.AutoGenJsonDeserializer;
import com.facebook.common.util.StringUtil;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Strings;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A user's name: first and last name, and the name to display, any of which may be missing.
 */
@JsonDeserialize(using = NameDeserializer.class)
@AutoGenJsonDeserializer
@Immutable
public class Name implements Parcelable {
  @Nullable private final String firstName;
  @Nullable private final String lastName;
  @Nullable private final String displayName;

  public Name(@Nullable String firstName, @Nullable String lastName, @Nullable String displayName) {
    this.firstName = firstName;
    this.lastName = lastName;
    this.displayName = displayName;
  }

  /**
   * Zero arg constructor for JSON deserialization.
   */
  @SuppressWarnings("unused")
  private Name() {
    this(null, null, null);
  }

  /**
   * Reads in the order writeToParcel writes, which is first, last, then display; a change to one
   * order has to be made in the other.
   */
  private Name(Parcel source) {
    this(source.readString(), source.readString(), source.readString());
  }

  @Nullable
  public String getFirstName() {
    return firstName;
  }

  @Nullable
  public String getLastName() {
    return lastName;
  }

  @Nullable
  public String getDisplayName() {
    return displayName;
  }

  /**
   * The display name, or else the first and last names that are present, joined by a space.
   */
  public String getDisplayNameOrFullName() {
    // Empty counts as missing, as null does. For example, display "", first "Ann" and last null
    // give "Ann"; first and last both null give "", never null.
    if (!StringUtil.isEmptyOrNull(displayName)) {
      return displayName;
    }
    if (StringUtil.isEmptyOrNull(firstName)) {
      return Strings.nullToEmpty(lastName);
    }
    if (StringUtil.isEmptyOrNull(lastName)) {
      return firstName;
    }
    return firstName + " " + lastName;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(firstName);
    dest.writeString(lastName);
    dest.writeString(displayName);
  }

  public static final Creator<Name> CREATOR = new Creator<Name>() {
    @Override
    public Name createFromParcel(Parcel source) {
      return new Name(source);
    }

    @Override
    public Name[] newArray(int size) {
      return new Name[size];
    }
  };
}
