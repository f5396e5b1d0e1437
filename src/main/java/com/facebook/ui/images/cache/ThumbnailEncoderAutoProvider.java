/*
 * Builds a new ThumbnailEncoder on each get() call from injected instances; the three media
 * dependencies go to the inner ImageEncoder it creates, and the Crypto instance encrypts and
 * decrypts the encoded bytes.
 */
package com.facebook.ui.images.cache;

import com.facebook.crypto.Crypto;
import com.facebook.inject.AbstractProvider;
import com.facebook.ui.images.attachments.ImageAttachmentDecoder;
import com.facebook.ui.media.attachments.MediaAttachmentFactory;
import com.facebook.ui.media.attachments.MediaResourceFactory;

public final class ThumbnailEncoderAutoProvider extends AbstractProvider<ThumbnailEncoder> {
  @Override
  public ThumbnailEncoder get() {
    return new ThumbnailEncoder(
        getInstance(MediaAttachmentFactory.class),
        getInstance(ImageAttachmentDecoder.class),
        getInstance(MediaResourceFactory.class),
        getInstance(Crypto.class));
  }
}
