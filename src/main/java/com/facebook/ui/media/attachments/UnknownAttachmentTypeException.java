/*
 * Checked exception that keeps the Uri whose attachment type was not recognized, and puts it in
 * the message.
 */
package com.facebook.ui.media.attachments;

import android.net.Uri;

public class UnknownAttachmentTypeException extends Exception {
  private final Uri uri;

  UnknownAttachmentTypeException(Uri uri) {
    super("Unknown attachment type: " + uri);
    this.uri = uri;
  }

  public Uri getUri() {
    return uri;
  }
}
