package com.facebook.ipc.photos;

/** Extras for launching fragments of the photo gallery for consumption. */
public class ConsumptionPhotoGalleryExtras {
  /** Key for a boolean value indicating whether to show attribution. */
  public static final String EXTRA_SHOW_ATTRIBUTION = "extra_show_attribution";

  /** Key for the photo_fbid param. */
  public static final String PHOTO_FBID = "photo_fbid";

  /** Key for the optional photoset_token param. */
  public static final String PHOTOSET_TOKEN = "photoset_token";

  /** Key for the optional comment_photo param. */
  public static final String COMMENT_PHOTO = "comment_photo";
}
