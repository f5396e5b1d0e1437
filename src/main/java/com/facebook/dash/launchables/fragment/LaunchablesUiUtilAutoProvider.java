/*
 * Returns a new LaunchablesUiUtil on each get(); its constructor takes no dependencies.
 */
package com.facebook.dash.launchables.fragment;

import com.facebook.inject.AbstractProvider;

public final class LaunchablesUiUtilAutoProvider extends AbstractProvider<LaunchablesUiUtil> {
  @Override
  public LaunchablesUiUtil get() {
    return new LaunchablesUiUtil();
  }
}
