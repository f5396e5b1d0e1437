/*
 * Base for helpers that animate a view with one spring. The constructor takes AnimationUtil and
 * SpringSystem from the context's injector. It then creates a spring with the default launchables
 * config, starting at 1. The spring's listener passes activation, each update and coming to rest
 * to onStart, onUpdate and onEnd with the current value. Subclasses supply onUpdate and may
 * override the other two.
 */
package com.facebook.dash.launchables.util;

import android.content.Context;
import android.view.View;

import com.facebook.inject.FbInjector;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringSystem;
import com.facebook.ui.animations.AnimationUtil;

public abstract class SpringViewDelegate {
  protected final View mView;
  protected final Spring mSpring;
  protected final AnimationUtil mAnimationUtil;
  protected final SpringSystem mSpringSystem;
  /**
   * Only stored here and 0 until setStartVelocity is called; it takes effect the next time a
   * subclass resets the spring.
   */
  protected float mStartVelocity;

  public SpringViewDelegate(Context context, View view) {
    mView = view;

    FbInjector injector = FbInjector.get(context);
    mAnimationUtil = injector.getInstance(AnimationUtil.class);
    mSpringSystem = injector.getInstance(SpringSystem.class);

    // Must come after mSpringSystem is set because createSpring reads it; an override of
    // createSpring runs before the subclass's own fields are initialized.
    mSpring = createSpring();
  }

  public void setStartVelocity(float velocity) {
    mStartVelocity = velocity;
  }

  protected void onStart(double currentValue) {}

  protected void onEnd(double currentValue) {}

  protected abstract void onUpdate(double currentValue);

  protected Spring createSpring() {
    return mSpringSystem.createSpring()
        .setSpringConfig(LaunchablesSpringConfig.LAUNCHABLES_DEFAULT_SPRING)
        .addListener(new DefaultSpringListener())
        .setCurrentValue(1);
  }

  private class DefaultSpringListener extends SimpleSpringListener {

    @Override
    public void onSpringActivate(Spring spring) {
      onStart(spring.getCurrentValue());
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      onEnd(spring.getCurrentValue());
    }

    @Override
    public void onSpringUpdate(Spring spring) {
      onUpdate(spring.getCurrentValue());
    }
  }
}
