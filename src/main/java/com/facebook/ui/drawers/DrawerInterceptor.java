package com.facebook.ui.drawers;

/**
 * Asked by a {@link DrawerDraggableContentLayout} before a drawer opens; a drawer opens only if
 * every interceptor lets it.
 */
public interface DrawerInterceptor {

  /**
   * @param fromSwipe whether a swipe opens it, rather than a call
   */
  boolean canShowLeftDrawer(boolean fromSwipe);

  boolean canShowRightDrawer(boolean fromSwipe);
}
