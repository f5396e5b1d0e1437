package com.facebook.springs;

/**
 * A {@link SpringListener} that does nothing, so a subclass overrides only what it needs.
 */
public class SimpleSpringListener implements SpringListener {

  @Override
  public void onSpringUpdate(Spring spring) {
  }

  @Override
  public void onSpringAtRest(Spring spring) {
  }

  @Override
  public void onSpringActivate(Spring spring) {
  }

  @Override
  public void onSpringEndStateChange(Spring spring) {
  }
}
