/*
 * Builds a new ImageEncoder on each get() call, pulling its three dependencies from the injector
 * with getInstance and passing them in constructor order.
 */
package com.facebook.ui.images.cache;

import com.facebook.inject.AbstractProvider;
import com.facebook.ui.images.attachments.ImageAttachmentDecoder;
import com.facebook.ui.media.attachments.MediaAttachmentFactory;
import com.facebook.ui.media.attachments.MediaResourceFactory;

public final class ImageEncoderAutoProvider extends AbstractProvider<ImageEncoder> {
  @Override
  public ImageEncoder get() {
    return new ImageEncoder(
        getInstance(MediaAttachmentFactory.class),
        getInstance(ImageAttachmentDecoder.class),
        getInstance(MediaResourceFactory.class));
  }
}
