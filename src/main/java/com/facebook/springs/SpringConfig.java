package com.facebook.springs;

/**
 * The SpringConfig class is a simple value object to hold the tension
 * and friction values for a Spring.
 */
public class SpringConfig {

  /**
   * Public and mutable, so a change is seen by everyone sharing this object.
   */
  public double tension;

  public double friction;

  /**
   * Get a new SpringConfig object from the specified set of Quick Composer tension and
   * friction values.
   */
  public static SpringConfig fromQcTensionAndFriction(double tension, double friction) {
    // Both arguments are QC values; passing regular values would convert them a second time.
    return new SpringConfig(
        QcValueConverter.tensionFromQcValue(tension),
        QcValueConverter.frictionFromQcValue(friction)
    );
  }

  /**
   * Get a new SpringConfig object from the specified set of Bouncy3 speed and bounciness values.
   */
  public static SpringConfig fromBouncy3SpeedAndBounciness(
      double speedValue,
      double bounciness) {
    Bouncy3Conversion b3Conv = new Bouncy3Conversion(speedValue, bounciness);
    // Bouncy3 values go through the QC scale before becoming regular tension and friction.
    return fromQcTensionAndFriction(b3Conv.getBouncyTension(), b3Conv.getBouncyFriction());
  }

  public SpringConfig(double tension, double friction) {
    this.tension = tension;
    this.friction = friction;
  }
}
