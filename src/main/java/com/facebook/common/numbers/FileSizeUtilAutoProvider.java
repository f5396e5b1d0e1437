/*
 * Builds a FileSizeUtil on every get call around the injector's Resources instance.
 */
package com.facebook.common.numbers;

import android.content.res.Resources;

import com.facebook.inject.AbstractProvider;

public final class FileSizeUtilAutoProvider extends AbstractProvider<FileSizeUtil> {
  @Override
  public FileSizeUtil get() {
    return new FileSizeUtil(getInstance(Resources.class));
  }
}
