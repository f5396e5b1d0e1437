/*
 * Conditionally checked assertions for application code: each static method first asks
 * areAssertionsEnabled(), which follows BuildConstants.isBetaBuild(), and only then forwards its
 * arguments unchanged to the same-named method of JUnit 3's junit.framework.Assert. Failures
 * surface as JUnit's AssertionFailedError (an Error), so they propagate past ordinary catch
 * (Exception) blocks. When the build check is false, every method returns without comparing
 * anything. The caller still evaluates the argument expressions before the call, so costly or
 * side-effecting arguments run in every build.
 */
package com.facebook.debug.asserts;

import com.facebook.base.BuildConstants;

public class Assert {
  public static final boolean ENABLE_ASSERTIONS = true;

  /**
   * The build flag is re-read on each assertion call rather than cached, so every method follows
   * whatever BuildConstants reports at the moment of the call.
   */
  public static boolean areAssertionsEnabled() {
    return BuildConstants.isBetaBuild();
  }

  public static void assertEquals(boolean expected, boolean actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(expected, actual);
    }
  }

  public static void assertEquals(byte expected, byte actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(expected, actual);
    }
  }

  public static void assertEquals(char expected, char actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(expected, actual);
    }
  }

  /**
   * The values pass when they differ by no more than delta; for example, expected 1.0, actual 1.05
   * and delta 0.1 pass, while delta 0.01 fails.
   */
  public static void assertEquals(double expected, double actual, double delta) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(expected, actual, delta);
    }
  }

  public static void assertEquals(float expected, float actual, float delta) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(expected, actual, delta);
    }
  }

  public static void assertEquals(int expected, int actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(expected, actual);
    }
  }

  public static void assertEquals(long expected, long actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(expected, actual);
    }
  }

  /**
   * Compares with equals() through JUnit, so two distinct but equal objects pass, and two nulls
   * pass too.
   */
  public static void assertEquals(Object expected, Object actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(expected, actual);
    }
  }

  public static void assertEquals(short expected, short actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(expected, actual);
    }
  }

  /**
   * The message-first overloads put the message in the failure text; note that the leading String
   * is the message, not a value being compared.
   */
  public static void assertEquals(String message, boolean expected, boolean actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(message, expected, actual);
    }
  }

  public static void assertEquals(String message, byte expected, byte actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(message, expected, actual);
    }
  }

  public static void assertEquals(String message, char expected, char actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(message, expected, actual);
    }
  }

  public static void assertEquals(String message, double expected, double actual, double delta) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(message, expected, actual, delta);
    }
  }

  public static void assertEquals(String message, float expected, float actual, float delta) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(message, expected, actual, delta);
    }
  }

  public static void assertEquals(String message, int expected, int actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(message, expected, actual);
    }
  }

  public static void assertEquals(String message, long expected, long actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(message, expected, actual);
    }
  }

  public static void assertEquals(String message, Object expected, Object actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(message, expected, actual);
    }
  }

  public static void assertEquals(String message, short expected, short actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(message, expected, actual);
    }
  }

  /**
   * Two String arguments resolve to this overload rather than the Object one, and JUnit reports a
   * String mismatch as a ComparisonFailure, a subclass of AssertionFailedError.
   */
  public static void assertEquals(String expected, String actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(expected, actual);
    }
  }

  /**
   * Three String arguments resolve here, with the first taken as the message.
   */
  public static void assertEquals(String message, String expected, String actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertEquals(message, expected, actual);
    }
  }

  public static void assertFalse(boolean condition) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertFalse(condition);
    }
  }

  public static void assertFalse(String message, boolean condition) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertFalse(message, condition);
    }
  }

  public static void assertNotNull(Object object) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertNotNull(object);
    }
  }

  public static void assertNotNull(String message, Object object) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertNotNull(message, object);
    }
  }

  /**
   * Checks reference identity, not equals(): it fails only when both arguments are the very same
   * instance.
   */
  public static void assertNotSame(Object expected, Object actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertNotSame(expected, actual);
    }
  }

  public static void assertNotSame(String message, Object expected, Object actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertNotSame(message, expected, actual);
    }
  }

  public static void assertNull(Object object) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertNull(object);
    }
  }

  public static void assertNull(String message, Object object) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertNull(message, object);
    }
  }

  /**
   * Passes only when both arguments refer to one instance, so equal but distinct objects fail here
   * while passing assertEquals.
   */
  public static void assertSame(Object expected, Object actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertSame(expected, actual);
    }
  }

  public static void assertSame(String message, Object expected, Object actual) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertSame(message, expected, actual);
    }
  }

  public static void assertTrue(boolean condition) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertTrue(condition);
    }
  }

  public static void assertTrue(String message, boolean condition) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.assertTrue(message, condition);
    }
  }

  /**
   * Throws unconditionally when enabled; when disabled it simply returns, so the code after a
   * fail() call still runs in non-beta builds and must tolerate that.
   */
  public static void fail(String message) {
    if (areAssertionsEnabled()) {
      junit.framework.Assert.fail(message);
    }
  }
}
