/*
 * Implements every swipe callback as a no-op, so a subclass overrides only the events it cares
 * about.
 */
package com.facebook.common.ui.util;

import android.view.View;

/**
 * No-op implementation of {@link SwipeableViewDelegate.OnSwipeActionListener}. Subclass and
 * override as necessary.
 */
public class DefaultSwipeActionListener implements SwipeableViewDelegate.OnSwipeActionListener {

  @Override
  public void onTouchStart(View view) {
    // no-op
  }

  @Override
  public void onTouchMove(View view, int deltaX, int deltaY) {
    // no-op
  }

  @Override
  public void onTouchEnd(View view) {
    // no-op
  }

  @Override
  public boolean onSwipeStarted(View view) {
    // Returning true lets the delegate begin the swipe and stop the parent from intercepting the
    // touch. Returning false would cancel the swipe and call onAfterSwipeCancelled.
    return true;
  }

  @Override
  public void onBeforeSwipeSucceeded(View view, SwipeableViewDelegate.SwipeDirection direction) {
    // no-op
  }

  @Override
  public void onAfterSwipeSucceeded(View view, SwipeableViewDelegate.SwipeDirection direction) {
    // no-op
  }

  @Override
  public void onBeforeSwipeCancelled(View view) {
    // no-op
  }

  @Override
  public void onAfterSwipeCancelled(View view) {
    // no-op
  }
}
