/*
 * Dock button bound to the REMOVE_SHORTCUT action that allows deletion of any object given; the
 * two-argument constructor passes a default style of 0.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dock action button for removing a shortcut.
 */
public class RemoveShortcutActionButton extends DockActionButton {
  public RemoveShortcutActionButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RemoveShortcutActionButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle, DockAction.REMOVE_SHORTCUT);
  }

  @Override
  public boolean shouldAllowDelete(Object object) {
    return true;
  }
}
