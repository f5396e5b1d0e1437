package com.facebook.ui.media.attachments;

import android.net.Uri;

/**
 * A photo, video or audio clip the user picked or made, by its URI: what it is, where it came
 * from, and what is known of its size, length and name. Built with {@link #builder()}.
 */
public class MediaResource {
  public enum Type {
    PHOTO,
    VIDEO,
    AUDIO,
  }

  public enum Source {
    MEDIA_PICKER,
    WEB_SEARCH,
    CAMERA,
    VIDEO,
    AUDIO,
  }

  private final long mId;
  private final Type mType;
  private final Uri mUri;
  private final Source mSource;
  private final int mWidth;
  private final int mHeight;
  private final long mDuration;
  private final String mFileName;

  private MediaResource(Builder builder) {
    mId = builder.mId;
    mType = builder.mType;
    mUri = builder.mUri;
    mSource = builder.mSource;
    mWidth = builder.mWidth;
    mHeight = builder.mHeight;
    mDuration = builder.mDuration;
    mFileName = builder.mFileName;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A builder holding all of the resource's values, to change some of them.
   */
  public static Builder fromMediaResource(MediaResource media) {
    return new Builder()
        .setID(media.mId)
        .setType(media.mType)
        .setUri(media.mUri)
        .setSource(media.mSource)
        .setWidth(media.mWidth)
        .setHeight(media.mHeight)
        .setDuration(media.mDuration)
        .setFileName(media.mFileName);
  }

  public Uri getUri() {
    return mUri;
  }

  public Source getSource() {
    return mSource;
  }

  public static class Builder {
    private long mId;
    private Type mType;
    private Uri mUri;
    private Source mSource;
    private int mWidth;
    private int mHeight;
    private long mDuration;
    private String mFileName;

    public Builder setID(long id) {
      mId = id;
      return this;
    }

    public Builder setType(Type type) {
      mType = type;
      return this;
    }

    public Builder setUri(Uri uri) {
      mUri = uri;
      return this;
    }

    public Builder setSource(Source source) {
      mSource = source;
      return this;
    }

    public Builder setWidth(int width) {
      mWidth = width;
      return this;
    }

    public Builder setHeight(int height) {
      mHeight = height;
      return this;
    }

    public Builder setDuration(long duration) {
      mDuration = duration;
      return this;
    }

    public Builder setFileName(String fileName) {
      mFileName = fileName;
      return this;
    }

    public MediaResource build() {
      return new MediaResource(this);
    }
  }
}
