package com.facebook.crypto.exception;

/**
 * Stand-in for the crypto library's type (the maker's library is not used): the key chain holds
 * no key and cannot make one.
 */
public class KeyNotFoundException extends Exception {
  public KeyNotFoundException() {
    super("No key is available");
  }
}
