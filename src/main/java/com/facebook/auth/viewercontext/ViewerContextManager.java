package com.facebook.auth.viewercontext;

import javax.annotation.Nullable;

/**
 * Gives the ViewerContext the app acts as now.
 */
public interface ViewerContextManager {
  /** The current viewer context, or null when nobody is logged in. */
  @Nullable
  ViewerContext getViewerContext();
}
