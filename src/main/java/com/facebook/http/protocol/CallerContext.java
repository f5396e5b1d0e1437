/*
 * Records the simple name and package name of a class. Both values are fixed at construction. It
 * can be written to an Android Parcel and rebuilt from one.
 */
package com.facebook.http.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * Stores immutable context information about an entry point into the networking stack.
 */
@Immutable
public class CallerContext implements Parcelable {

  private final String mCallingClassSimpleName;
  private final String mCallingClassPackageName;

  /**
   * Constructor.
   * @param callingClass pass {@code getClass()}
   */
  public CallerContext(Class<?> callingClass) {
    Preconditions.checkNotNull(callingClass);
    mCallingClassSimpleName = callingClass.getSimpleName();
    // The class must have a Package object, because its name is read here without a check.
    mCallingClassPackageName = callingClass.getPackage().getName();
  }

  public String getCallingClassSimpleName() {
    return mCallingClassSimpleName;
  }

  public String getCallingClassPackageName() {
    return mCallingClassPackageName;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the Parcel constructor: the simple name first,
    // then the package name.
    dest.writeString(mCallingClassSimpleName);
    dest.writeString(mCallingClassPackageName);
  }

  protected CallerContext(Parcel source) {
    mCallingClassSimpleName = source.readString();
    mCallingClassPackageName = source.readString();
  }

  @Override
  public int describeContents() {
    // Returning 0 means the parcel holds no special objects such as file descriptors.
    return 0;
  }

  /**
   * Android rebuilds Parcelable instances through this static field named CREATOR, and it
   * delegates to the Parcel constructor.
   */
  public static final Parcelable.Creator<CallerContext> CREATOR =
      new Parcelable.Creator<CallerContext>() {
        @Override
        public CallerContext createFromParcel(Parcel source) {
          return new CallerContext(source);
        }

        @Override
        public CallerContext[] newArray(int size) {
          return new CallerContext[size];
        }
      };
}
