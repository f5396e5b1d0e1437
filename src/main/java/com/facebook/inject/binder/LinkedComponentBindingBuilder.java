package com.facebook.inject.binder;

import com.facebook.inject.ComponentProvider;

/**
 * Builder for Component<T> bindings.  This is allowed to bind only to ComponentProviders
 */
public interface LinkedComponentBindingBuilder<T> {

  /**
   * The only way to finish a Component binding; no scope or hooks follow.
   */
  void toProvider(ComponentProvider<T> componentProvider);

}
