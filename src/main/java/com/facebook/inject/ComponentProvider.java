package com.facebook.inject;

/**
 * Injects the fields of a component that Android creates itself, such as a content provider.
 */
public interface ComponentProvider<T> {
  void inject(T component);
}
