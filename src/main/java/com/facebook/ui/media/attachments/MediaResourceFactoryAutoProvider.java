/*
 * Hands the injection framework a new MediaResourceFactory on every get call, with no shared
 * instance.
 */
package com.facebook.ui.media.attachments;

import com.facebook.inject.AbstractProvider;

/**
 * Auto-created provider of {@link MediaResourceFactory}.
 */
public final class MediaResourceFactoryAutoProvider extends AbstractProvider<MediaResourceFactory> {
    @Override
    public MediaResourceFactory get() {
        return new MediaResourceFactory();
    }
}
