/*
 * Renders a class as its simple name for use as a log tag.
 */
package com.facebook.debug.log;

public final class LogPrefixer {
  public static final String renderClass(Class<?> clazz) {
    return clazz.getSimpleName();
  }
}
