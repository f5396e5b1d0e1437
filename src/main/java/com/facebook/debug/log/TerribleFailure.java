/*
 * Exception that marks wtf reports and wraps an optional cause.
 */
package com.facebook.debug.log;

class TerribleFailure extends Exception {

  TerribleFailure(String message, Throwable cause) {
    super(message, cause);
  }

  TerribleFailure(String message) {
    super(message);
  }
}
