package com.facebook.auth.userscope;

import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.auth.viewercontext.ViewerContextManager;

import javax.annotation.Nullable;

/**
 * The ViewerContextManager outside any user: it has no viewer context.
 */
public class EmptyViewerContextManager implements ViewerContextManager {
  @Override
  @Nullable
  public ViewerContext getViewerContext() {
    return null;
  }
}
