/*
 * Supplies the injector with AnimationUtil, constructing a fresh instance on every get() call.
 */
package com.facebook.ui.animations;

import com.facebook.inject.AbstractProvider;

public final class AnimationUtilAutoProvider extends AbstractProvider<AnimationUtil> {
  @Override
  public AnimationUtil get() {
    return new AnimationUtil();
  }
}
