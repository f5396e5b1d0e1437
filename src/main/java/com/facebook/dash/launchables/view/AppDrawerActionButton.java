/*
 * A dock button bound to the APP_DRAWER dock action that refuses to be a delete target for
 * anything dragged onto it.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.util.AttributeSet;

public class AppDrawerActionButton extends DockActionButton {

  public AppDrawerActionButton(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public AppDrawerActionButton(
      Context context,
      AttributeSet attributeSet,
      int defaultFlags) {
    super(context, attributeSet, defaultFlags, DockAction.APP_DRAWER);
  }

  @Override
  public boolean shouldAllowDelete(Object dragInfo) {
    // Returns false for every drag info, so no drop here counts as a delete.
    return false;
  }
}
