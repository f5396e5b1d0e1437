/*
 * Supplies the injector with a new, empty LabelCache on each get call.
 */
package com.facebook.dash.launchables.model;

import com.facebook.inject.AbstractProvider;

public final class LabelCacheAutoProvider extends AbstractProvider<LabelCache> {
  @Override
  public LabelCache get() {
    return new LabelCache();
  }
}
