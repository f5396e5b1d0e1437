package android.app.wallpaper;

import android.util.SparseArray;

/**
 * Test stand-in for the platform class of a later SDK than the tests run on: Robolectric's
 * wallpaper shadow names it, so WallpaperManager cannot load without it. Never built by the tests.
 */
public final class WallpaperDescription {
  public SparseArray<?> getCropHints() {
    return new SparseArray<Object>();
  }
}
