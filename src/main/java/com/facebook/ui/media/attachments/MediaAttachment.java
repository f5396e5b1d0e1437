package com.facebook.ui.media.attachments;

import android.content.ContentResolver;

import com.facebook.common.util.StreamUtil;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link MediaResource} as data the app can read: a file, or content a ContentResolver opens.
 * Made by {@link MediaAttachmentFactory}.
 */
public class MediaAttachment {
  public enum Scheme {
    FILE,
    CONTENT,
  }

  private final MediaResource mResource;
  private final Scheme mScheme;
  private final ContentResolver mContentResolver;

  MediaAttachment(MediaResource resource, Scheme scheme, ContentResolver contentResolver) {
    mResource = resource;
    mScheme = scheme;
    mContentResolver = contentResolver;
  }

  public MediaResource getResource() {
    return mResource;
  }

  public Scheme getScheme() {
    return mScheme;
  }

  /**
   * Reads all of the data into memory.
   */
  public byte[] getBytes() throws IOException {
    InputStream in = mContentResolver.openInputStream(mResource.getUri());
    if (in == null) {
      throw new IOException("Cannot open " + mResource.getUri());
    }
    try {
      return StreamUtil.getBytesFromStream(in);
    } finally {
      Closeables.closeQuietly(in);
    }
  }
}
