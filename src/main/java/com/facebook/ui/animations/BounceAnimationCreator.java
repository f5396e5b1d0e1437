package com.facebook.ui.animations;

import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;

/**
 * A class for creating bouncy animations on any animatable views, based on a damped harmonic
 * oscillator.
 */
public class BounceAnimationCreator {

  private static final float BOUNCE_DURATION_MULTIPLIER = 0.5f;

  /**
   * Create a simple one bounce animation.
   * @param target The object to animate.
   */
  public static ObjectAnimator createSingleBounceAnimator(Object target) {
    return createBounceAnimatorWithMultiplier(
        harmonicOscillator(0.1, 10.0, 0.9, 0.1, 0.2),
        target,
        1);
  }

  /**
   * Create a simple one bounce animation in reverse direction - shrink to grow.
   * @param target The object to animate.
   */
  public static ObjectAnimator createReverseBounceAnimator(Object target) {
    return createBounceAnimatorWithMultiplier(
        harmonicOscillator(0.1, 10.0, 0.9, 0.1, 0.2),
        target,
        -1);
  }

  private static ObjectAnimator createBounceAnimatorWithMultiplier(
      OscillationData data,
      Object target,
      int multiplier) {

    float startT = 0.0f;
    float endT = 0.508489f;

    ArrayList<Keyframe> keyframes = new ArrayList<Keyframe>();
    for (int i = 0; i < data.keyframes.length; i++) {
      float t = data.keyframes[i].getFraction();
      // The values come from Keyframe.ofFloat, so the cast holds.
      float y_t = (Float) data.keyframes[i].getValue();
      // At t = 0, y_t equals A = 0.1, so the scale starts at 1.06. A multiplier of -1 mirrors this
      // to 0.94, so the view shrinks first.
      float y = 1.0f + 0.6f * y_t * multiplier;
      // The pinned end keyframe at fraction 1.0 always falls outside this window. The first
      // keyframe at 0 is always kept, so the list is never empty.
      if (t < startT || t > endT) {
        continue;
      }
      // Stretches the kept window to fill 0..1; with startT at 0 this is t / 0.508489.
      t = (t - startT) / (endT - startT);
      Keyframe keyframe = Keyframe.ofFloat(t, y);
      keyframes.add(keyframe);
    }
    // The cut leaves the view mid-bounce, so force the final scale back to 1.
    keyframes.get(keyframes.size() - 1).setValue(1.0f);
    // For the single bounce curve: 0.765 * 0.4915 * 1000 * 0.5 ≈ 188 ms.
    long duration = Math.round(
        (data.duration - data.duration * (endT - startT)) * 1000.0f * BOUNCE_DURATION_MULTIPLIER);
    PropertyValuesHolder scaleX = PropertyValuesHolder
        .ofKeyframe("scaleX", keyframes.toArray(new Keyframe[keyframes.size()]));
    PropertyValuesHolder scaleY = PropertyValuesHolder
        .ofKeyframe("scaleY", keyframes.toArray(new Keyframe[keyframes.size()]));
    ObjectAnimator animator =
        ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY);
    animator.setDuration(duration);
    return animator;
  }

  /**
   * Create a triple bounce animation.
   * @param target The object to animate.
   */
  public static ObjectAnimator createTripleBounceAnimator(Object target) {
    OscillationData data = harmonicOscillator(0.1, 55.0, 0.99, 0.1, 0.0);
    float startT = 0.0f;
    float endT = 1.0f;

    ArrayList<Keyframe> keyframes = new ArrayList<Keyframe>();
    for (int i = 0; i < data.keyframes.length; i++) {
      float t = data.keyframes[i].getFraction();
      float y_t = (Float) data.keyframes[i].getValue();
      float y;
      float preScaleY = 0.23f;
      float preScaleTEnd = 0.426538f;
      float postScaleY = 1.12f;
      // The early part is scaled by 0.23 / 0.426538 ≈ 0.54 and the rest by 1.12. At t = 0 the
      // scale is about 1.054.
      if (t < preScaleTEnd) {
        y = 1.0f + preScaleY * y_t / preScaleTEnd;
      } else {
        y = 1.0f + postScaleY * y_t;
      }
      t = (t - startT) / (endT - startT);
      Keyframe keyframe = Keyframe.ofFloat(t, y);
      keyframes.add(keyframe);
    }
    // About 712 ms for this curve, which lasts about 0.791 s.
    long duration = Math.round(
        0.90 * (data.duration - data.duration * startT) * 1000.0);
    PropertyValuesHolder scaleX = PropertyValuesHolder
        .ofKeyframe("scaleX", keyframes.toArray(new Keyframe[keyframes.size()]));
    PropertyValuesHolder scaleY = PropertyValuesHolder
        .ofKeyframe("scaleY", keyframes.toArray(new Keyframe[keyframes.size()]));
    ObjectAnimator animator =
        ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY);
    animator.setDuration(duration);
    return animator;
  }

  private static OscillationData harmonicOscillator(
      double A, double k, double c, double m, double v) {
    // calculate to what time our curve will go to 0 with 1% precision
    OscillationData data = new OscillationData();
    double w_zero = Math.sqrt(k / m);
    double psi = c / Math.sqrt(2.0f * m * k);
    // psi must stay below 1, or this square root is NaN and the whole curve is NaN.
    double w_d = w_zero * Math.sqrt(1.0f - Math.pow(psi, 2.0f));
    double B = v + w_zero * A;
    double y_zero = 0.01;
    // Time at which the envelope (A+B)e^(-psi*w_zero*t) falls to 0.01. For the single bounce
    // curve: ln(130)/6.364 ≈ 0.765 s.
    data.duration = (float) (-Math.log(y_zero / (A + B)) / (psi * w_zero));
    double eventsPerSecond = 2.0 * w_d;
    double intervalDuration = 1.0 / eventsPerSecond;
    // The +1 reserves the last slot for the end keyframe. For the single bounce curve: ceil(0.765
    // * 15.42) + 1 = 13.
    int intervalsCount = (int) Math.ceil(data.duration * eventsPerSecond) + 1;
    data.keyframes = new Keyframe[intervalsCount];
    // need keyframes for first and last points, plus extra "padding" time within a frame because
    // keyframes are in terms of the fraction of a duration each keyframe represents
    int i = 0;
    for (double t = 0.0; t < data.duration; t += intervalDuration) {
      double y_t = Math.exp(-(psi * w_zero * t)) * (A * Math.cos(w_d * t) + (B * Math.sin(w_d * t)));
      data.keyframes[i] = Keyframe.ofFloat((float) (t / data.duration), (float) y_t);
      i++;
    }
    // The loop stops while t < duration, so it never reaches fraction 1. Pin the end at rest here.
    data.keyframes[intervalsCount - 1] = Keyframe.ofFloat(1.0f, 0.0f);
    return data;
  }

  static private class OscillationData {
    /** Duration in seconds */
    public float duration;
    public Keyframe[] keyframes;
  }
}
