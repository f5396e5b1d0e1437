package com.facebook.backgroundtasks;

import com.facebook.inject.AbstractLibraryModule;

/**
 * Declares the BackgroundTask multibinding that modules add their tasks to.
 */
public class BackgroundTaskModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    declareMultiBinding(BackgroundTask.class);
  }
}
