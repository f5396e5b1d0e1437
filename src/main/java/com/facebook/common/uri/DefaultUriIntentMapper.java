/*
 * Asks each injected UriIntentBuilder in turn for an Intent for the URI and returns the first
 * non-null one, or null when no builder maps it.
 */
package com.facebook.common.uri;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * An implementation of UriIntentMapper which delegates to UriIntentBuilders in the multibindings.
 */
@Singleton
public class DefaultUriIntentMapper implements UriIntentMapper {

  private final Provider<Set<UriIntentBuilder>> mBuildersProvider;

  @Inject
  public DefaultUriIntentMapper(
      Provider<Set<UriIntentBuilder>> builders) {
    mBuildersProvider = builders;
  }

  @Override
  public Intent getIntentForUri(Context context, String uri) {
    // The set is fetched fresh on each call, and its iteration order decides which builder wins
    // when several match.
    for (UriIntentBuilder builder : mBuildersProvider.get()) {
      Intent intent = builder.getIntentForUri(context, uri);
      if (intent != null) {
        return intent;
      }
    }

    return null;
  }
}
