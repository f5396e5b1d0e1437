package com.facebook.springs;

/**
 * Told of the changes of a {@link Spring}. A spring's listeners run on the thread that drives its
 * {@link SpringSystem}, the UI thread.
 */
public interface SpringListener {

  /**
   * Called each time the current value changes: on every frame the spring moves, and when the
   * value is set with {@link Spring#setCurrentValue}.
   */
  void onSpringUpdate(Spring spring);

  /**
   * Called once the spring has settled at its end value after moving.
   */
  void onSpringAtRest(Spring spring);

  /**
   * Called on the first frame that a resting spring moves again.
   */
  void onSpringActivate(Spring spring);

  /**
   * Called when the spring is given a new end value.
   */
  void onSpringEndStateChange(Spring spring);
}
