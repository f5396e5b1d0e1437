package com.facebook.ui.animations;

import com.google.common.util.concurrent.AbstractFuture;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * A future that completes when the given animation ends, and is cancelled when the animation is
 * cancelled.
 */
public class AnimatorEndFuture extends AbstractFuture<Void> {

  public AnimatorEndFuture(Animator animator) {
    // The listener only sees future events, so build this before the animation ends or it never
    // completes.
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        AnimatorEndFuture.this.set(null);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        // Passing false interrupts nothing; waiters just get a CancellationException.
        AnimatorEndFuture.this.cancel(false);
      }
    });
  }
}
