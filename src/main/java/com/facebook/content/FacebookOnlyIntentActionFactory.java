package com.facebook.content;

import com.facebook.base.SignatureType;

/**
 * Makes intent actions that only apps of the given signature type are meant to receive.
 */
public class FacebookOnlyIntentActionFactory {
  private final SignatureType mSignatureType;

  public FacebookOnlyIntentActionFactory(SignatureType signatureType) {
    mSignatureType = signatureType;
  }
}
