/*
 * Switches a view between hardware-layer and no-layer rendering through ViewCompat. Both public
 * layer methods go through setLayerType, so null views and unchanged layer types are ignored in
 * one place.
 */
package com.facebook.ui.animations;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnimationUtil {
  @Inject
  public AnimationUtil() {
  }

  public boolean isHardwareAccelerationSupported() {
    // API level 11 (Android 3.0) is where hardware acceleration arrived.
    return Build.VERSION.SDK_INT >= 11;
  }

  public void renderInHardwareLayer(@Nullable View view) {
    setLayerType(view, ViewCompat.LAYER_TYPE_HARDWARE);
  }

  public void removeFromHardwareLayer(@Nullable View view) {
    setLayerType(view, ViewCompat.LAYER_TYPE_NONE);
  }

  private void setLayerType(@Nullable View view, int layerType) {
    // No-op for a null view or one that already has the requested layer type.
    if (view == null) {
      return;
    }
    if (ViewCompat.getLayerType(view) == layerType) {
      return;
    }
    // A null Paint gives the layer no custom paint.
    ViewCompat.setLayerType(view, layerType, null);
  }
}
