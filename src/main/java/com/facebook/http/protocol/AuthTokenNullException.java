/*
 * A checked exception that carries only an error description and, optionally, the underlying
 * cause.
 */
package com.facebook.http.protocol;

public class AuthTokenNullException extends Exception {
  private static final long serialVersionUID = 3434348733015239969L;

  public AuthTokenNullException(String errorDescription) {
    super(errorDescription);
  }

  public AuthTokenNullException(String errorDescription, Throwable cause) {
    super(errorDescription, cause);
  }
}
