package com.facebook.bitmaps;

/**
 * The bytes could not be decoded into a bitmap.
 */
public class BitmapDecodeException extends BitmapException {
  public BitmapDecodeException() {
    super("Could not decode the bitmap");
  }
}
