/*
 * Holds an immutable set of options for the media picker: flags for video, single-photo mode,
 * tagging, face recognition and back-press behaviour, plus a target id, source and target types,
 * and a preselection limit. Instances come from the two presets built through the positional
 * constructor, from Builder, or from a Parcel. writeToParcel and the Parcel constructor must read
 * and write the fields in the same order, or values land in the wrong fields. Builder can also
 * copy an existing instance so callers can change a few options and build again.
 */
package com.facebook.ipc.photos;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.common.parcels.ParcelUtil;
import com.facebook.ipc.composer.model.ComposerSourceType;
import com.facebook.ipc.composer.model.TargetType;
import com.google.common.base.Preconditions;

public final class MediaPickerEnvironment implements Parcelable {
  /**
   * Matches new Builder(-1L).build() field by field: the Builder's defaults are the same flags,
   * and its null source and target types become UNKNOWN and OTHER in build().
   */
  public static final MediaPickerEnvironment DEFAULT = new MediaPickerEnvironment(
      false, -1L, true, ComposerSourceType.UNKNOWN,
      TargetType.OTHER, false, true, false, true, true,
      false, 0, false);
  /**
   * Differs from DEFAULT in only four flags: video, tagging and face recognition are off, and back
   * press clears the selection.
   */
  public static final MediaPickerEnvironment MESSENGER = new MediaPickerEnvironment(
      false, -1L, false, ComposerSourceType.UNKNOWN,
      TargetType.OTHER, false, true, false, false, false,
      true, 0, false);

  private final boolean mSinglePhoto;
  private final long mTargetId;
  private final boolean mSupportVideo;
  private final ComposerSourceType mSourceType;
  private final TargetType mTargetType;
  private final boolean mReturnSinglePhotoOnSelect;
  private final boolean mBottomButtons;
  private final boolean mProfilePhoto;
  private final boolean mSupportTagging;
  private final boolean mSupportFaceRec;
  private final boolean mClearOnBackPressed;
  private final int mMaxPreselectedPhotos;
  private final boolean mUploadToTarget;

  /**
   * The thirteen arguments are positional, so the presets above must list them in exactly this
   * order; a null source or target type throws NullPointerException here instead of falling back.
   */
  private MediaPickerEnvironment(boolean singlePhoto, long targetId, boolean supportVideo,
      ComposerSourceType sourceType, TargetType targetType,
      boolean returnSinglePhotoOnSelect,
      boolean bottomButtons, boolean profilePhoto,
      boolean supportTagging, boolean supportFaceRec, boolean clearOnBackPressed,
      int maxPreselectedPhotos, boolean uploadToTarget) {
    mSinglePhoto = singlePhoto;
    mTargetId = targetId;
    mSupportVideo = supportVideo;
    mSourceType = Preconditions.checkNotNull(sourceType);
    mTargetType = Preconditions.checkNotNull(targetType);
    mReturnSinglePhotoOnSelect = returnSinglePhotoOnSelect;
    mBottomButtons = bottomButtons;
    mProfilePhoto = profilePhoto;
    mSupportTagging = supportTagging;
    mSupportFaceRec = supportFaceRec;
    mClearOnBackPressed = clearOnBackPressed;
    mMaxPreselectedPhotos = maxPreselectedPhotos;
    mUploadToTarget = uploadToTarget;
  }

  /**
   * Unlike the positional constructor, a null source or target type from the Builder is replaced
   * with UNKNOWN or OTHER rather than rejected.
   */
  private MediaPickerEnvironment(Builder b) {
    mSinglePhoto = b.singlePhoto;
    mTargetId = b.targetId;
    mSupportVideo = b.supportVideo;
    mSourceType = (b.sourceType != null) ? b.sourceType : ComposerSourceType.UNKNOWN;
    mTargetType = (b.targetType != null) ? b.targetType : TargetType.OTHER;
    mReturnSinglePhotoOnSelect = b.returnSinglePhotoOnSelect;
    mBottomButtons = b.bottomButtons;
    mProfilePhoto = b.profilePhoto;
    mSupportTagging = b.supportTagging;
    mSupportFaceRec = b.supportFaceRec;
    mClearOnBackPressed = b.clearOnBackPressed;
    mMaxPreselectedPhotos = b.maxPreselectedPhotos;
    mUploadToTarget = b.uploadToTarget;
  }

  public boolean isSinglePhotoOnly() {
    return mSinglePhoto;
  }

  public long getTargetId() {
    return mTargetId;
  }

  public boolean supportsVideo() {
    return mSupportVideo;
  }

  public ComposerSourceType getSourceType() {
    return mSourceType;
  }

  public TargetType getTargetType() {
    return mTargetType;
  }

  /**
   * Whether a single photo is returned as soon as it is selected.
   */
  public boolean isReturnSinglePhotoOnSelect() {
    return mReturnSinglePhotoOnSelect;
  }

  /**
   * This flag shows the bottom buttons.
   */
  public boolean hasBottomButtons() {
    return mBottomButtons;
  }

  /**
   * Whether the photo being picked is a profile photo.
   */
  public boolean isProfilePhoto() {
    return mProfilePhoto;
  }

  /**
   * Whether features that involve tagging (e.g. location, people) are supported.
   */
  public boolean supportTagging() {
    return mSupportTagging;
  }

  /**
   * Whether features that involve face detection are supported.
   */
  public boolean supportFaceRec() {
    return mSupportFaceRec;
  }

  /**
   * If true, the back button will clear selections.  If false, all progress will be persisted.
   */
  public boolean isClearOnBackPressed() {
    return mClearOnBackPressed;
  }

  /**
   * Nothing here checks the range of this limit; both presets and the Builder default set it to 0.
   */
  public int getMaxPreselectedPhotos() {
    return mMaxPreselectedPhotos;
  }

  public boolean isUploadToTarget() {
    return mUploadToTarget;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes nine booleans, then the long target id, the int limit and the two type strings; the
   * Parcel constructor below reads them back in this exact order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    ParcelUtil.writeBool(dest, mSinglePhoto);
    ParcelUtil.writeBool(dest, mSupportVideo);
    ParcelUtil.writeBool(dest, mReturnSinglePhotoOnSelect);
    ParcelUtil.writeBool(dest, mBottomButtons);
    ParcelUtil.writeBool(dest, mProfilePhoto);
    ParcelUtil.writeBool(dest, mSupportTagging);
    ParcelUtil.writeBool(dest, mSupportFaceRec);
    ParcelUtil.writeBool(dest, mClearOnBackPressed);
    ParcelUtil.writeBool(dest, mUploadToTarget);
    dest.writeLong(mTargetId);
    dest.writeInt(mMaxPreselectedPhotos);
    // A null type is written as an empty string so the parcel keeps the same layout either way.
    dest.writeString((mSourceType != null) ? mSourceType.toString() : "");
    dest.writeString((mTargetType != null) ? mTargetType.toString() : "");
  }

  /**
   * Required by Parcelable to rebuild instances; it delegates to the private Parcel constructor.
   */
  public static final Creator<MediaPickerEnvironment> CREATOR =
      new Creator<MediaPickerEnvironment>() {
        @Override
        public MediaPickerEnvironment createFromParcel(Parcel in) {
          return new MediaPickerEnvironment(in);
        }

        @Override
        public MediaPickerEnvironment[] newArray(int size) {
          return new MediaPickerEnvironment[size];
        }
      };

  /**
   * Reads the fields in the same order writeToParcel writes them.
   */
  private MediaPickerEnvironment(Parcel in) {
    mSinglePhoto = ParcelUtil.readBool(in);
    mSupportVideo = ParcelUtil.readBool(in);
    mReturnSinglePhotoOnSelect = ParcelUtil.readBool(in);
    mBottomButtons = ParcelUtil.readBool(in);
    mProfilePhoto = ParcelUtil.readBool(in);
    mSupportTagging = ParcelUtil.readBool(in);
    mSupportFaceRec = ParcelUtil.readBool(in);
    mClearOnBackPressed = ParcelUtil.readBool(in);
    mUploadToTarget = ParcelUtil.readBool(in);
    mTargetId = in.readLong();
    mMaxPreselectedPhotos = in.readInt();
    // Unlike the other two constructors, no null check or default is applied here, so these fields
    // hold whatever fromString returns when given null as its second argument.
    mSourceType = ComposerSourceType.fromString(in.readString(), null);
    mTargetType = TargetType.fromString(in.readString(), null);
  }

  @Override
  public String toString() {
    // Only two fields appear in the text; DEFAULT prints as MediaPickerEnvironment(false, -1).
    return "MediaPickerEnvironment(" + mSinglePhoto + ", " +mTargetId + ")";
  }

  /**
   * The target id is final and has no setter, so it can only be chosen when the Builder is
   * created; every other field starts at the value shown and can be changed.
   */
  public static class Builder {
    private boolean singlePhoto = false;
    private final long targetId;
    private boolean supportVideo = true;
    private ComposerSourceType sourceType = null;
    private TargetType targetType = null;
    private boolean returnSinglePhotoOnSelect = false;
    private boolean bottomButtons = true;
    private boolean profilePhoto = false;
    private boolean supportTagging = true;
    private boolean supportFaceRec = true;
    private boolean clearOnBackPressed = false;
    private int maxPreselectedPhotos = 0;
    private boolean uploadToTarget = false;

    public Builder(long targetId) {
      this.targetId = targetId;
    }

    /**
     * Copies every field, so new Builder(env).build() yields the same values, except that null
     * types read from a parcel become UNKNOWN and OTHER when built.
     */
    public Builder(MediaPickerEnvironment in) {
      this.singlePhoto = in.isSinglePhotoOnly();
      this.targetId = in.getTargetId();
      this.supportVideo = in.supportsVideo();
      this.sourceType = in.getSourceType();
      this.targetType = in.getTargetType();
      this.returnSinglePhotoOnSelect = in.isReturnSinglePhotoOnSelect();
      this.bottomButtons = in.hasBottomButtons();
      this.profilePhoto = in.isProfilePhoto();
      this.supportTagging = in.supportTagging();
      this.supportFaceRec = in.supportFaceRec();
      this.clearOnBackPressed = in.isClearOnBackPressed();
      this. maxPreselectedPhotos = in.getMaxPreselectedPhotos();
      this.uploadToTarget = in.isUploadToTarget();
    }

    public Builder setSupportVideo(boolean supportVideo) {
      this.supportVideo = supportVideo;
      return this;
    }

    public Builder setSinglePhotoOnly(boolean singlePhoto) {
      this.singlePhoto = singlePhoto;
      return this;
    }

    public Builder setSourceType(ComposerSourceType sourceType) {
      this.sourceType = sourceType;
      return this;
    }

    public Builder setTargetType(TargetType targetType) {
      this.targetType = targetType;
      return this;
    }

    public Builder setReturnSinglePhotoOnSelect(boolean returnSinglePhotoOnSelect) {
      this.returnSinglePhotoOnSelect = returnSinglePhotoOnSelect;
      return this;
    }

    public Builder setBottomButtons(boolean bottomButtons) {
      this.bottomButtons = bottomButtons;
      return this;
    }

    public Builder setProfilePhoto(boolean profilePhoto) {
      this.profilePhoto = profilePhoto;
      return this;
    }

    public Builder setSupportTagging(boolean supportTagging) {
      this.supportTagging = supportTagging;
      return this;
    }

    public Builder setSupportFaceRec(boolean supportFaceRec) {
      this.supportFaceRec = supportFaceRec;
      return this;
    }

    public Builder setClearOnBackPressed(boolean clearOnBackPressed) {
      this.clearOnBackPressed = clearOnBackPressed;
      return this;
    }

    public Builder setUploadToTarget(boolean uploadToTarget) {
      this.uploadToTarget = uploadToTarget;
      return this;
    }

    /**
     * Each call creates a new instance from the current fields, so one Builder can produce several
     * environments.
     */
    public MediaPickerEnvironment build() {
      return new MediaPickerEnvironment(this);
    }

    public Builder setMaxPreselectedPhotos(int maxPreselectedPhotos) {
      this.maxPreselectedPhotos = maxPreselectedPhotos;
      return this;
    }
  }
}
