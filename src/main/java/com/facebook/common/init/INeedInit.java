package com.facebook.common.init;

/**
 * An interface for objects that need to be initialized before use. Objects that need to be
 * initialized can be bound to different multi-bindings depending on when they should be
 * initialized.
 */
public interface INeedInit {
  /**
   * The phase multibinding that holds the object decides which thread this runs on.
   */
  void init();
}
