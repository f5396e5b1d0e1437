package com.facebook.ipc.photos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Comparator;

public abstract class MediaItem implements Parcelable {
  public static final Comparator<MediaItem> COMPARATOR =
      new DateCreatedComparator();

  public enum MediaType {
    PHOTO,
    VIDEO
  }

  private final long mID;
  private final String mPath;
  private final String mDisplayName;
  private final long mDateTaken;
  private final String mMimeType;
  private final long mVaultFbid;

  public MediaItem(long id, String path, String display, String mimeType, long dateTaken,
      long vaultFbId) {
    mID = id;
    mPath = path;
    mDisplayName = display;
    mDateTaken = dateTaken;
    mMimeType = mimeType;
    mVaultFbid = vaultFbId;
  }

  /**
   * Returns the media items id as stored by android
   */
  public long getId() {
    return mID;
  }

  /**
   * Returns the media items path
   */
  public String getPath() {
    return mPath;
  }

  /**
   * Returns the media items name.
   */
  public String getDisplayName() {
    return mDisplayName;
  }

   /**
    * Returns the format of the media file, e.g. "video/3gpp"
    */
  public String getMimeType() {
    return mMimeType;
  }

  /**
   * Returns the date this media item was taken
   */
  public long getDateTaken() {
    return mDateTaken;
  }

  private static boolean isPhoto(String mimeType) {
    return mimeType.startsWith("image/");
  }

  private static boolean isVideo(String mimeType) {
    return mimeType.startsWith("video/");
  }

  /**
   * Returns null for other mime types, for example "audio/mpeg". A null mimeType throws
   * NullPointerException.
   */
  public static MediaType getType(String mimeType) {
    return isPhoto(mimeType) ? MediaType.PHOTO :
        isVideo(mimeType) ? MediaType.VIDEO : null;
  }

  /**
   * Returns the type of this media item (ie: photo or video)
   */
  public MediaType getType() {
    return getType(mMimeType);
  }

  /**
   * MediaItems that have been saved in the vault have an associated fbid.
   */
  public long getVaultFbid() {
    return mVaultFbid;
  }

  /**
   * Returns whether or not a vault copy on this item exists
   * @return true if a copy exists
   */
  public boolean hasVaultCopy() {
    // Zero or a negative fbid means no vault copy.
    return mVaultFbid > 0;
  }

  public boolean isValidFile() {
    // False when the path is null or nothing exists there; this checks the disk on every call.
    return mPath != null && new File(mPath).exists();
  }

  @Override
  public String toString() {
    return "MediaItem(" + mID + "," + mPath + "," + mDisplayName + "," + mMimeType + ","
        + mDateTaken +  ")";
  }

  /**
   * Orders media items by date taken, newest first.
   */
  private static class DateCreatedComparator implements Comparator<MediaItem> {
    @Override
    public int compare(MediaItem itemA, MediaItem itemB) {
      // The newer item sorts first because itemB's date comes first in the subtraction. Signum
      // reduces the long difference to -1, 0 or 1. Example: A=100, B=200 gives 1, so A comes after
      // B.
      return Long.signum(itemB.getDateTaken() - itemA.getDateTaken());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Fields are read in exactly the order writeToParcel writes them: id, path, display name, date,
   * mime type, vault fbid.
   */
  protected MediaItem(Parcel in) {
    mID = in.readLong();
    mPath = in.readString();
    mDisplayName = in.readString();
    mDateTaken = in.readLong();
    mMimeType = in.readString();
    mVaultFbid = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(mID);
    dest.writeString(mPath);
    dest.writeString(mDisplayName);
    dest.writeLong(mDateTaken);
    dest.writeString(mMimeType);
    dest.writeLong(mVaultFbid);
  }
}
