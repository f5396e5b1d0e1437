package com.facebook.ui.module;

import com.facebook.bitmaps.BitmapsModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.resources.FbResourcesModule;
import com.facebook.ui.animations.AnimationModule;
import com.facebook.ui.images.module.ImageModule;
import com.facebook.ui.media.cache.MediaCacheModule;
import com.facebook.ui.typeface.TypefaceModule;

/**
 * The UI libraries in one module: images and their caches, bitmaps, typefaces, animations and
 * resources. An app installs it once and its views and fragments find these bindings.
 */
public class UiModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(ImageModule.class);
    require(MediaCacheModule.class);
    require(BitmapsModule.class);
    require(TypefaceModule.class);
    require(AnimationModule.class);
    require(FbResourcesModule.class);
  }
}
