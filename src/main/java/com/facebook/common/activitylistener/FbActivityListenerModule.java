package com.facebook.common.activitylistener;

import com.facebook.inject.AbstractLibraryModule;

/**
 * Declares the set of FbActivityListeners that every FbFragmentActivity tells of its lifecycle.
 */
public class FbActivityListenerModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    declareMultiBinding(FbActivityListener.class);
  }
}
