package com.facebook.springs;

/**
 * Turns a speed and a bounciness, each from 0 to 20, into Quick Composer tension and friction.
 * Speed sets how fast the spring swings (its natural frequency, 5 to 25 radians a second) and
 * bounciness how far it overshoots (its damping ratio, from 1, which never overshoots, down to
 * 0.1). For a spring of unit mass, tension = frequency^2 and friction = 2 * ratio * frequency.
 */
public class Bouncy3Conversion {

  private static final double MAX_VALUE = 20;

  private final double mBouncyTension;
  private final double mBouncyFriction;

  public Bouncy3Conversion(double speed, double bounciness) {
    double frequency = 5 + SpringUtil.clamp(speed, 0, MAX_VALUE);
    double dampingRatio = 1 - 0.9 * SpringUtil.clamp(bounciness, 0, MAX_VALUE) / MAX_VALUE;
    mBouncyTension = QcValueConverter.qcValueFromTension(frequency * frequency);
    mBouncyFriction = QcValueConverter.qcValueFromFriction(2 * dampingRatio * frequency);
  }

  public double getBouncyTension() {
    return mBouncyTension;
  }

  public double getBouncyFriction() {
    return mBouncyFriction;
  }
}
