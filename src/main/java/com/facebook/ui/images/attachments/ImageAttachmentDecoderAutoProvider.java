/*
 * Builds a new ImageAttachmentDecoder on each get() call, passing it the injected Context.
 */
package com.facebook.ui.images.attachments;

import android.content.Context;

import com.facebook.inject.AbstractProvider;

public final class ImageAttachmentDecoderAutoProvider extends AbstractProvider<ImageAttachmentDecoder> {
@Override
public ImageAttachmentDecoder get() {
    return new ImageAttachmentDecoder(
        getInstance(Context.class));
}
}
