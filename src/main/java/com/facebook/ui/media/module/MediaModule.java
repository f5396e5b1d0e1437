/*
 * Binds the media resource factory, the attachment factory and the disk usage utility, each to its
 * auto provider, so each injection of one goes through that provider; FileModule is required
 * beside them. The attachment factory's provider builds it from the injector's Context.
 */
package com.facebook.ui.media.module;

import com.facebook.common.file.FileModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.ui.disk.DiskUsageUtil;
import com.facebook.ui.disk.DiskUsageUtilAutoProvider;
import com.facebook.ui.media.attachments.MediaAttachmentFactory;
import com.facebook.ui.media.attachments.MediaAttachmentFactoryAutoProvider;
import com.facebook.ui.media.attachments.MediaResourceFactory;
import com.facebook.ui.media.attachments.MediaResourceFactoryAutoProvider;

/**
 * Media resources and their attachments, and the disk usage check of the media caches.
 */
public class MediaModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(FileModule.class);

    bind(MediaResourceFactory.class).toProvider(new MediaResourceFactoryAutoProvider());
    bind(MediaAttachmentFactory.class).toProvider(new MediaAttachmentFactoryAutoProvider());
    bind(DiskUsageUtil.class).toProvider(new DiskUsageUtilAutoProvider());
  }
}
