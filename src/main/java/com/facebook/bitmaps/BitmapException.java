package com.facebook.bitmaps;

/**
 * A bitmap could not be made, read or written.
 */
public class BitmapException extends Exception {
  public BitmapException(String message) {
    super(message);
  }

  public BitmapException(String message, Throwable cause) {
    super(message, cause);
  }
}
