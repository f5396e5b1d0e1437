/*
 * Makes a ViewerContextFactory over the injector's FbSharedPreferences, which the factory reads
 * anew on each createViewerContext() call.
 */
package com.facebook.auth.viewercontext;

import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class ViewerContextFactoryAutoProvider extends AbstractProvider<ViewerContextFactory> {
  @Override
  public ViewerContextFactory get() {
    return new ViewerContextFactory(getInstance(FbSharedPreferences.class));
  }
}
