/*
 * Pairs a UserIdentifier with a Name and carries them across Parcels. fromUser takes both from a
 * UserWithIdentifier, reading the name from its wrapped User, and fromUsers applies that to each
 * element of a list in order. writeToParcel writes the identifier and then the name, and the
 * private Parcel constructor reads them back in that same order, using each class's own class
 * loader.
 */
package com.facebook.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableList;

/**
 * A recipient's identifier together with their name.
 */
public class RecipientInfo implements Parcelable {
  private final UserIdentifier mUserIdentifier;
  private final Name mName;

  public RecipientInfo(UserIdentifier userIdentifier, Name name) {
    mUserIdentifier = userIdentifier;
    mName = name;
  }

  private RecipientInfo(Parcel source) {
    // The class loaders are passed so that readParcelable can find the concrete Parcelable types.
    mUserIdentifier = source.readParcelable(UserIdentifier.class.getClassLoader());
    mName = source.readParcelable(Name.class.getClassLoader());
  }

  public static ImmutableList<RecipientInfo> fromUsers(ImmutableList<UserWithIdentifier> users) {
    ImmutableList.Builder<RecipientInfo> intoList = ImmutableList.builder();
    for (UserWithIdentifier user : users) {
      RecipientInfo participantInfo = RecipientInfo.fromUser(user);
      intoList.add(participantInfo);
    }
    // An empty input list yields an empty list.
    return intoList.build();
  }

  public static RecipientInfo fromUser(UserWithIdentifier user) {
    return new RecipientInfo(user.getIdentifier(), user.getUser().getName());
  }

  public UserIdentifier getIdentifier() {
    return mUserIdentifier;
  }

  public Name getName() {
    return mName;
  }

  public String getDisplayName() {
    // This delegates to Name, so if mName is null it throws a NullPointerException.
    return mName.getDisplayNameOrFullName();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(mUserIdentifier, flags);
    dest.writeParcelable(mName, flags);
  }

  public static final Creator<RecipientInfo> CREATOR =
      new Creator<RecipientInfo>() {
        @Override
        public RecipientInfo createFromParcel(Parcel source) {
          return new RecipientInfo(source);
        }

        @Override
        public RecipientInfo[] newArray(int size) {
          return new RecipientInfo[size];
        }
      };
}
