package com.facebook.bitmaps;

/**
 * There was not enough memory for the bitmap.
 */
public class BitmapOutOfMemoryException extends BitmapException {
  public BitmapOutOfMemoryException(OutOfMemoryError cause) {
    super("Out of memory for the bitmap", cause);
  }
}
