package com.facebook.ipc.photos;

import android.net.Uri;
import android.provider.BaseColumns;

import com.facebook.base.BuildConstants;

/**
 * The Contract for the LocalCropInfo {@link ContentProvider}
 */
public class LocalCropInfoContract {

  /**
   * Built from the app package name, so each build variant gets its own provider authority.
   */
  public static final String AUTHORITY =
      BuildConstants.getFb4aPackageName() + ".provider.LocalCropInfoProvider";
  public static final String TABLE = "localcropdata";
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

  /**
   * BaseColumns adds the _ID column alongside the ones declared here.
   */
  public static final class Columns implements BaseColumns {
    // The hashcode of the bitmap - how the LocalCropInfo keeps track of the images it saves.
    public static final String IMAGE_HASH = "image_hash";

    // The points of the image, one column each.
    public static final String COORDINATES0 = "coordinates0";
    /**
     * The eight coordinate columns are separate columns rather than one encoded value.
     */
    public static final String COORDINATES1 = "coordinates1";
    public static final String COORDINATES2 = "coordinates2";
    public static final String COORDINATES3 = "coordinates3";
    public static final String COORDINATES4 = "coordinates4";
    public static final String COORDINATES5 = "coordinates5";
    public static final String COORDINATES6 = "coordinates6";
    public static final String COORDINATES7 = "coordinates7";
  }
}
