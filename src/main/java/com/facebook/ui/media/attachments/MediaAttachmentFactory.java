package com.facebook.ui.media.attachments;

import android.content.ContentResolver;
import android.content.Context;

import javax.inject.Inject;

/**
 * Makes the {@link MediaAttachment} of a resource whose URI is a file or content URI.
 */
public class MediaAttachmentFactory {
  private final Context mContext;

  @Inject
  public MediaAttachmentFactory(Context context) {
    mContext = context;
  }

  public MediaAttachment createAttachment(MediaResource resource)
      throws UnknownAttachmentTypeException {
    String scheme = resource.getUri().getScheme();
    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
      return new MediaAttachment(
          resource, MediaAttachment.Scheme.FILE, mContext.getContentResolver());
    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
      return new MediaAttachment(
          resource, MediaAttachment.Scheme.CONTENT, mContext.getContentResolver());
    }
    throw new UnknownAttachmentTypeException(resource.getUri());
  }

  /**
   * Null for a resource of any other scheme.
   */
  public MediaAttachment createAttachmentOrNull(MediaResource resource) {
    try {
      return createAttachment(resource);
    } catch (UnknownAttachmentTypeException e) {
      return null;
    }
  }
}
