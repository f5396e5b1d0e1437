/*
 * Supplies an InternalShortcutsBuilder built from the Context and IconCache that getInstance
 * returns for this injector.
 */
package com.facebook.dash.launchables.model;

import android.content.Context;

import com.facebook.inject.AbstractProvider;

public final class InternalShortcutsBuilderAutoProvider
    extends AbstractProvider<InternalShortcutsBuilder> {
  @Override
  public InternalShortcutsBuilder get() {
    return new InternalShortcutsBuilder(getInstance(Context.class), getInstance(IconCache.class));
  }
}
