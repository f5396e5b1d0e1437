package com.facebook.analytics.useractions.utils;

import android.view.View;

/**
 * The work done at each view of a {@link ViewHierarchyTraversor}'s walk.
 */
public interface ViewProcessor {

  /**
   * @param currentView the view reached
   * @param parentView its parent, or null for the root
   * @param idx the view's index among its parent's children (0 for the root)
   */
  void processView(View currentView, View parentView, int idx);
}
