package com.facebook.ui.images.base;

/**
 *  This class contains constants that tell us how we want image written and handled, both inside and outside
 *  the creator (src) package.
 */
public class ImageConstants {
  /**
   * When an image is requested to scale to the screen size, we mark one or both of the dimensions
   * to SCREEN_SIZE.
   */
  public static final int SCREEN_SIZE = -2;

  /**
   * When we don't want to keep a particular dimension (height or width) when writing an image, we
   * set its value to UNBOUNDED_SIZE.
   */
  public static final int UNBOUNDED_SIZE = -1;
}
