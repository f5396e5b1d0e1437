/*
 * Supplies MediaAttachmentFactory to the injector, building each one with the Context the injector
 * holds.
 */
package com.facebook.ui.media.attachments;

import android.content.Context;

import com.facebook.inject.AbstractProvider;

public final class MediaAttachmentFactoryAutoProvider
    extends AbstractProvider<MediaAttachmentFactory> {
  @Override
  public MediaAttachmentFactory get() {
    return new MediaAttachmentFactory(getInstance(Context.class));
  }
}
