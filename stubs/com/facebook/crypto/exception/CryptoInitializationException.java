package com.facebook.crypto.exception;

/**
 * Stand-in for the crypto library's type (the maker's library is not used): the cipher could not
 * be set up.
 */
public class CryptoInitializationException extends Exception {
  public CryptoInitializationException(Throwable cause) {
    super(cause);
  }
}
