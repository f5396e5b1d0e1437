/*
 * Builds an FbUriIntentHandler from the bound UriIntentMapper, the set of UriIntentListener
 * bindings and the SecureContextHelper instance.
 */
package com.facebook.common.uri;

import com.facebook.content.SecureContextHelper;
import com.facebook.inject.AbstractProvider;

public final class FbUriIntentHandlerAutoProvider extends AbstractProvider<FbUriIntentHandler> {
  @Override
  public FbUriIntentHandler get() {
    return new FbUriIntentHandler(getInstance(UriIntentMapper.class), getSet(UriIntentListener.class), getInstance(SecureContextHelper.class));
  }
}
