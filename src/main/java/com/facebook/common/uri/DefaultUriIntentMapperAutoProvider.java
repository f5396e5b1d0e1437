/*
 * Builds a DefaultUriIntentMapper from a provider of the bound UriIntentBuilder set, not the set
 * itself.
 */
package com.facebook.common.uri;

import com.facebook.inject.AbstractProvider;

public final class DefaultUriIntentMapperAutoProvider extends AbstractProvider<DefaultUriIntentMapper> {
  @Override
  public DefaultUriIntentMapper get() {
    return new DefaultUriIntentMapper(getSetProvider(UriIntentBuilder.class));
  }
}
