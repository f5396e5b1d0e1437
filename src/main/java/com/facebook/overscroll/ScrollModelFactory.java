package com.facebook.overscroll;

import com.facebook.springs.SpringSystem;

/**
 * Made by the overscroll module with the spring system that the scroll models it makes would
 * move on. Nothing in this app asks the injector for one beyond the binding.
 */
public class ScrollModelFactory {

  private final SpringSystem mSpringSystem;

  public ScrollModelFactory(SpringSystem springSystem) {
    mSpringSystem = springSystem;
  }
}
