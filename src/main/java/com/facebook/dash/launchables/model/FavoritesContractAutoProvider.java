/*
 * Supplies a FavoritesContract built around the LaunchablesContract that getInstance returns for
 * this injector.
 */
package com.facebook.dash.launchables.model;

import com.facebook.inject.AbstractProvider;

public final class FavoritesContractAutoProvider extends AbstractProvider<FavoritesContract> {
  @Override
  public FavoritesContract get() {
    return new FavoritesContract(getInstance(LaunchablesContract.class));
  }
}
