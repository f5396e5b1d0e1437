/*
 * Turns a byte count into a localized size string in bytes, kilobytes or megabytes, switching unit
 * only once the value reaches 2048 of the smaller one.
 */
package com.facebook.common.numbers;

import android.content.res.Resources;

import com.facebook.R;

import javax.inject.Inject;

public class FileSizeUtil {

  private final Resources resources;

  @Inject
  public FileSizeUtil(Resources resources) {
    this.resources = resources;
  }

  public String getFileSizeString(int sizeInBytes) {
    final String sizeString;
    if (sizeInBytes < 2 * 1024) {
      sizeString = resources.getString(R.string.byte_size_bytes, sizeInBytes);
    } else {
      // Integer division rounds down: 3000 bytes gives 2, and 5,000,000 bytes gives 4882 KB, which
      // is at least 2048, so 4 MB. Negative counts stay in bytes.
      int sizeInKb = sizeInBytes / 1024;
      if (sizeInKb < 2 * 1024) {
        sizeString = resources.getString(R.string.byte_size_kb, sizeInKb);
      } else {
        int sizeInMb = sizeInKb / 1024;
        sizeString = resources.getString(R.string.byte_size_mb, sizeInMb);
      }
    }
    return sizeString;
  }
}
