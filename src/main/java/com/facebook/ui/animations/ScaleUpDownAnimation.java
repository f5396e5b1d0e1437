package com.facebook.ui.animations;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ScaleUpDownAnimation {

  /**
   * Scale a view up and down.
   * @param view  The view to animate.
   * @param scaleFactor  The factor of scaling. for example 1.3 will first scale the view to 1.3 times
   *                     it size and then scale back down to its normal size.
   * @param duration The duration of each scaling step, in milliseconds.
   */
  public static void animate(
      View view,
      float scaleFactor,
      long duration,
      boolean bounce,
      final Animator.AnimatorListener animatorListener) {
    // With a single value, each animator starts from the current scale, not from 1.
    ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(view, "scaleX", scaleFactor);
    ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(view, "scaleY", scaleFactor);
    scaleXUp.setDuration(duration);
    scaleYUp.setDuration(duration);
    ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(view, "scaleX", 1.0f);
    ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(view, "scaleY", 1.0f);
    scaleXDown.setDuration(duration);
    scaleYDown.setDuration(duration);
    AnimatorSet scaleSet = new AnimatorSet();
    scaleSet.play(scaleXUp).with(scaleYUp);
    // scaleXUp is the only anchor. The down pair starts when it ends, and scaleYUp shares its
    // duration.
    scaleSet.play(scaleXUp).before(scaleXDown);
    scaleSet.play(scaleXDown).with(scaleYDown);
    if (animatorListener != null) {
      // Attached to the set, so it fires once for the whole sequence, including any bounce.
      scaleSet.addListener(animatorListener);
    }
    if (bounce) {
      ObjectAnimator bounceAnimator = BounceAnimationCreator.createReverseBounceAnimator(view);
      // The shrink-first bounce starts after the down step and adds about 188 ms.
      scaleSet.play(scaleXDown).before(bounceAnimator);
    }
    scaleSet.start();
  }

  /**
   * Same as above.
   */
  public static void animate(
      View view,
      float scale,
      long duration,
      boolean bounce) {
    ScaleUpDownAnimation.animate(view, scale, duration, bounce, null);
  }
}
