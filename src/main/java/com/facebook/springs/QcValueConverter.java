package com.facebook.springs;

/**
 * Each pair of methods are inverses of each other, apart from floating-point rounding.
 */
public abstract class QcValueConverter {

  /**
   * Shared logic to convert between regular tension and friction parameters
   * and their Quick Composer counterparts.
   *
   * The definitions of these tension and friction conversions are:
   *
   * friction = 3 * (QCFriction - 8) + 25;
   * tension = (QCTension - 30) * 3.62 + 194;
   *
   * And in the opposite direction:
   *
   * QCFriction = (regularFriction - 25) / 3 + 8
   * QCTension = (regularTension - 194) / 3.62 + 30
   */

  /**
   * Convert from a tension in Quick Composer land to regular spring tension.
   */
  public static double tensionFromQcValue(double qcTension) {
    // Example: a QC tension of 40 gives (40 - 30) * 3.62 + 194 = 230.2.
    return (qcTension - 30) * 3.62 + 194;
  }

  /**
   * Convert a tension value from regular spring tension land to QC tension.
   */
  public static double qcValueFromTension(double tension) {
    return (tension - 194) / 3.62 + 30;
  }

  /**
   * Convert a friction value from QC land to its regular spring friction
   * counterpart.
   */
  public static double frictionFromQcValue(double qcFriction) {
    return (qcFriction - 8) * 3 + 25;
  }

  /**
   * Convert a friction value from regular spring friction land to its QC
   * value counterpart.
   */
  public static double qcValueFromFriction(double friction) {
    // Example: a friction of 31 gives (31 - 25) / 3 + 8 = 10 in QC terms.
    return (friction - 25) / 3 + 8;
  }
}
