package com.facebook.auth.viewercontext.impl;

import com.facebook.auth.datastore.AuthDataStore;
import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.auth.viewercontext.ViewerContextManager;
import com.facebook.common.activitylistener.AbstractFbActivityListener;

import javax.annotation.Nullable;

/**
 * The viewer context of the logged-in session, as the AuthDataStore holds it.
 */
public class ViewerContextManagerImpl implements ViewerContextManager {
  private final AuthDataStore mAuthDataStore;

  public ViewerContextManagerImpl(AuthDataStore authDataStore) {
    mAuthDataStore = authDataStore;
  }

  @Override
  @Nullable
  public ViewerContext getViewerContext() {
    return mAuthDataStore.getViewerContext();
  }

  /**
   * The manager's entry in the FbActivityListener set. The manager keeps no state per activity,
   * so no lifecycle step needs it.
   */
  public static class MyListener extends AbstractFbActivityListener {
  }
}
