/*
 * Builds a new LoggedInUserSessionManager on each get call, passing it the preferences, viewer
 * context factory, user serialization and error reporter instances taken from the injector.
 */
package com.facebook.auth.datastore;

import com.facebook.auth.viewercontext.ViewerContextFactory;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.user.model.UserSerialization;

public final class LoggedInUserSessionManagerAutoProvider
    extends AbstractProvider<LoggedInUserSessionManager> {
  @Override
  public LoggedInUserSessionManager get() {
    return new LoggedInUserSessionManager(
        getInstance(FbSharedPreferences.class),
        getInstance(ViewerContextFactory.class),
        getInstance(UserSerialization.class),
        getInstance(FbErrorReporter.class));
  }
}
