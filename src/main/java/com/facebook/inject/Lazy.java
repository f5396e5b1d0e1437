package com.facebook.inject;

/**
 * A value that is created on the first get() and returned again by every later call.
 */
public interface Lazy<T> {
  T get();
}
