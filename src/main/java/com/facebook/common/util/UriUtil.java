package com.facebook.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Uri helpers.
 */
public class UriUtil {
  private UriUtil() {
  }

  /**
   * A content URI whose file path the content provider gives (its MediaStore data column) becomes
   * a file URI of that path; any other URI is returned as it is.
   */
  public static Uri maybeConvertUriToUriWithFileScheme(Uri uri, Context context) {
    if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      return uri;
    }
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(
          uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        String path = column == -1 ? null : cursor.getString(column);
        if (path != null) {
          return Uri.fromFile(new File(path));
        }
      }
    } catch (RuntimeException e) {
      // A provider without that column or that refuses the query leaves the URI as it is.
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return uri;
  }
}
