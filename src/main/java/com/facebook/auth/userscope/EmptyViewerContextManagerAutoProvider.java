/*
 * Makes a new EmptyViewerContextManager on each get(); every instance returns a null viewer
 * context.
 */
package com.facebook.auth.userscope;

import com.facebook.inject.AbstractProvider;

public final class EmptyViewerContextManagerAutoProvider
    extends AbstractProvider<EmptyViewerContextManager> {
  @Override
  public EmptyViewerContextManager get() {
    return new EmptyViewerContextManager();
  }
}
