/*
 * Creates a new StatFsHelper on each get call from the Context and FileUtil obtained through
 * getInstance, in that constructor order.
 */
package com.facebook.common.file;

import android.content.Context;

import com.facebook.inject.AbstractProvider;

public final class StatFsHelperAutoProvider extends AbstractProvider<StatFsHelper> {
  @Override
  public StatFsHelper get() {
    return new StatFsHelper(
        getInstance(
            Context.class),
        getInstance(
            FileUtil.class)
        );
  }
}
