package com.facebook.ui.drawers;

/**
 * Which drawer of a {@link DrawerDraggableContentLayout} shows, if any.
 */
public enum DrawerState {
  CLOSED,
  SHOWING_LEFT,
  SHOWING_RIGHT,
}
