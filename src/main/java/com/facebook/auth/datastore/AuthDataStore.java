package com.facebook.auth.datastore;

import com.facebook.auth.viewercontext.ViewerContext;

import javax.annotation.Nullable;

/**
 * Provides an interface between the application and authentication-related data.
 * This allows the rest of the application to get information about whether the
 * user is logged in or not, as needed.
 */
public interface AuthDataStore {
  /** Return the current viewer context, or {@code null} if user is not logged in. */
  @Nullable
  public ViewerContext getViewerContext();
}
