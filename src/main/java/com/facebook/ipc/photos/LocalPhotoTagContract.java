package com.facebook.ipc.photos;

import android.net.Uri;
import android.provider.BaseColumns;

import com.facebook.base.BuildConstants;

/**
 * The Contract for the LocalPhotoTag {@link ContentProvider}.
 */
public class LocalPhotoTagContract {
  /**
   * Derived from the app package name, so the authority differs per build variant.
   */
  public static final String AUTHORITY =
      BuildConstants.getFb4aPackageName() + ".provider.LocalPhotoTagProvider";
  public static final String TABLE = "localphototags";

  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

  /**
   * BaseColumns supplies _ID; the rest of the schema is the column names below.
   */
  public static final class Columns implements BaseColumns {
    // The hashcode of the bitmap that this PhotoTag points to.
    public static final String IMAGE_HASH = "image_hash";

    // The numbers of the box, one column each. BoxLeft and boxRight are the x values of the box.
    public static final String BOX_LEFT = "box_left";
    public static final String BOX_RIGHT = "box_right";
    public static final String BOX_TOP = "box_top";
    public static final String BOX_BOTTOM = "box_bottom";

    // The text to display on the tag.
    public static final String TEXT = "text";

    // The tagged id of the tag.
    public static final String TAGGED_ID = "tagged_id";

    // The type of the PhotoTag
    public static final String TYPE = "type";

    // The time this object was created.
    public static final String CREATED = "created";
  }
}
