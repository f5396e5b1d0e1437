/*
 * Builds a CreateShortcutHelper for the injector by fetching its Context, LabelCache and IconCache
 * from that injector and passing them to the constructor in that order.
 */
package com.facebook.dash.launchables.util;

import android.content.Context;

import com.facebook.dash.launchables.model.IconCache;
import com.facebook.dash.launchables.model.LabelCache;
import com.facebook.inject.AbstractProvider;

public final class CreateShortcutHelperAutoProvider extends AbstractProvider<CreateShortcutHelper> {
  @Override
  public CreateShortcutHelper get() {
    return new CreateShortcutHelper(getInstance(Context.class),
        getInstance(LabelCache.class),
        getInstance(IconCache.class));
  }
}
