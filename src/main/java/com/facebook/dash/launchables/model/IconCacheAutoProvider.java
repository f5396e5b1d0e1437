/*
 * Supplies an IconCache built from the Context plus the Bitmap and Drawable bound under
 * DefaultIconForIconCache and DefaultFullResActivityDrawable, the two defaults IconCache returns
 * when an activity's icon can't be loaded.
 */
package com.facebook.dash.launchables.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.facebook.dash.launchables.annotations.DefaultFullResActivityDrawable;
import com.facebook.dash.launchables.annotations.DefaultIconForIconCache;
import com.facebook.inject.AbstractProvider;

public final class IconCacheAutoProvider extends AbstractProvider<IconCache> {
  @Override
  public IconCache get() {
    return new IconCache(
        getInstance(Context.class),
        getInstance(Bitmap.class, DefaultIconForIconCache.class),
        getInstance(Drawable.class, DefaultFullResActivityDrawable.class));
  }
}
