/*
 * Makes a ViewerContextManagerImpl that answers each getViewerContext() call by asking the
 * AuthDataStore, so the manager holds no viewer context of its own.
 */
package com.facebook.auth.viewercontext.impl;

import com.facebook.auth.datastore.AuthDataStore;
import com.facebook.auth.viewercontext.ViewerContextManager;
import com.facebook.inject.AbstractProvider;

/**
 * Provides the ViewerContextManager of the bound AuthDataStore.
 */
public class ViewerContextManagerProvider extends AbstractProvider<ViewerContextManager> {
  @Override
  public ViewerContextManager get() {
    return new ViewerContextManagerImpl(getInstance(AuthDataStore.class));
  }
}
