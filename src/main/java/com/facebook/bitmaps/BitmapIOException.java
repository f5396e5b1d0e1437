package com.facebook.bitmaps;

import java.io.IOException;

/**
 * The image could not be read or written.
 */
public class BitmapIOException extends BitmapException {
  public BitmapIOException(IOException cause) {
    super("Could not read or write the bitmap", cause);
  }
}
