/*
 * Dock button bound to the REMOVE_PAGE action that allows deletion of any object; the two-argument
 * constructor passes a default style of 0.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dock action button for removing a page.
 */
public class RemovePageActionButton extends DockActionButton {
  public RemovePageActionButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RemovePageActionButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle, DockAction.REMOVE_PAGE);
  }

  @Override
  public boolean shouldAllowDelete(Object object) {
    return true;
  }
}
