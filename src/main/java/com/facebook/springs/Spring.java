package com.facebook.springs;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A damped spring that moves a value toward its end value, frame by frame, as its
 * {@link SpringSystem} drives it. The pull toward the end value is the tension times the distance
 * and the drag is the friction times the velocity (values and velocities in units and units per
 * second, unit mass). The spring comes to rest when both its speed and its distance from the end
 * value are within the rest thresholds; it is then set on the end value. Setters return the
 * spring, so they chain.
 */
public class Spring {

  private static final SpringConfig DEFAULT_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(40, 7);
  private static final double DEFAULT_REST_THRESHOLD = 0.005;

  /**
   * Longest step of the integration, in seconds; a frame is split into steps no longer than this.
   */
  private static final double MAX_STEP_SECONDS = 0.001;

  private final SpringSystem mSpringSystem;
  private final String mId;
  private final CopyOnWriteArraySet<SpringListener> mListeners =
      new CopyOnWriteArraySet<SpringListener>();

  private SpringConfig mSpringConfig = DEFAULT_SPRING_CONFIG;
  private double mStartValue;
  private double mCurrentValue;
  private double mEndValue;
  private double mVelocity;
  private double mRestSpeedThreshold = DEFAULT_REST_THRESHOLD;
  private double mRestDisplacementThreshold = DEFAULT_REST_THRESHOLD;
  private boolean mOvershootClampingEnabled;
  private boolean mWasAtRest = true;

  Spring(SpringSystem springSystem, String id) {
    mSpringSystem = springSystem;
    mId = id;
  }

  public String getId() {
    return mId;
  }

  public Spring setSpringConfig(SpringConfig springConfig) {
    mSpringConfig = springConfig;
    return this;
  }

  public double getCurrentValue() {
    return mCurrentValue;
  }

  /**
   * Moves the spring to a value at once; the listeners are told of the update before this
   * returns. If the end value differs, the spring then moves toward it.
   */
  public Spring setCurrentValue(double currentValue) {
    mStartValue = currentValue;
    mCurrentValue = currentValue;
    mSpringSystem.activateSpring(this);
    for (SpringListener listener : mListeners) {
      listener.onSpringUpdate(this);
    }
    return this;
  }

  public double getEndValue() {
    return mEndValue;
  }

  /**
   * Sets the value the spring moves toward, from where it is now.
   */
  public Spring setEndValue(double endValue) {
    if (endValue == mEndValue && isAtRest()) {
      return this;
    }
    mStartValue = mCurrentValue;
    mEndValue = endValue;
    mSpringSystem.activateSpring(this);
    for (SpringListener listener : mListeners) {
      listener.onSpringEndStateChange(this);
    }
    return this;
  }

  public double getVelocity() {
    return mVelocity;
  }

  public Spring setVelocity(double velocity) {
    mVelocity = velocity;
    mSpringSystem.activateSpring(this);
    return this;
  }

  public Spring setRestSpeedThreshold(double restSpeedThreshold) {
    mRestSpeedThreshold = restSpeedThreshold;
    return this;
  }

  public Spring setRestDisplacementThreshold(double restDisplacementThreshold) {
    mRestDisplacementThreshold = restDisplacementThreshold;
    return this;
  }

  /**
   * With clamping on, a spring that reaches its end value stops there instead of passing it.
   */
  public Spring setOvershootClampingEnabled(boolean overshootClampingEnabled) {
    mOvershootClampingEnabled = overshootClampingEnabled;
    return this;
  }

  /**
   * Whether the value has passed the end value, seen from where it started toward it.
   */
  public boolean isOvershooting() {
    return mSpringConfig.tension > 0 &&
        ((mStartValue < mEndValue && mCurrentValue > mEndValue) ||
            (mStartValue > mEndValue && mCurrentValue < mEndValue));
  }

  public boolean isAtRest() {
    return Math.abs(mVelocity) <= mRestSpeedThreshold &&
        (Math.abs(mEndValue - mCurrentValue) <= mRestDisplacementThreshold ||
            mSpringConfig.tension == 0);
  }

  public boolean currentValueIsApproximately(double value) {
    return Math.abs(mCurrentValue - value) <= mRestDisplacementThreshold;
  }

  /**
   * Stops the spring where it is: its end value becomes its current value and its velocity 0.
   */
  public Spring setAtRest() {
    mEndValue = mCurrentValue;
    mVelocity = 0;
    return this;
  }

  public Spring addListener(SpringListener listener) {
    mListeners.add(listener);
    return this;
  }

  public Spring removeListener(SpringListener listener) {
    mListeners.remove(listener);
    return this;
  }

  /**
   * Drops the listeners and takes the spring out of its system, which no longer moves it.
   */
  public void destroy() {
    mListeners.clear();
    mSpringSystem.deregisterSpring(this);
  }

  /**
   * Whether the system must run this spring on the next frame: it moves, or it has stopped and
   * its listeners are not yet told.
   */
  boolean systemShouldAdvance() {
    return !isAtRest() || !mWasAtRest;
  }

  /**
   * Moves the spring by the given time and tells the listeners.
   */
  void advance(double seconds) {
    if (!systemShouldAdvance()) {
      return;
    }
    if (!isAtRest()) {
      integrate(seconds);
    }
    boolean activated = mWasAtRest;
    mWasAtRest = isAtRest();
    if (mWasAtRest) {
      if (mSpringConfig.tension > 0) {
        mCurrentValue = mEndValue;
      } else {
        mEndValue = mCurrentValue;
      }
      mVelocity = 0;
    }
    for (SpringListener listener : mListeners) {
      if (activated) {
        listener.onSpringActivate(this);
      }
      listener.onSpringUpdate(this);
      if (mWasAtRest) {
        listener.onSpringAtRest(this);
      }
    }
  }

  private void integrate(double seconds) {
    int steps = Math.max(1, (int) Math.ceil(seconds / MAX_STEP_SECONDS));
    double step = seconds / steps;
    double tension = mSpringConfig.tension;
    double friction = mSpringConfig.friction;
    for (int i = 0; i < steps && !isAtRest(); i++) {
      double acceleration = tension * (mEndValue - mCurrentValue) - friction * mVelocity;
      mVelocity += acceleration * step;
      mCurrentValue += mVelocity * step;
      if (mOvershootClampingEnabled && isOvershooting()) {
        mCurrentValue = mEndValue;
        mVelocity = 0;
      }
    }
  }
}
