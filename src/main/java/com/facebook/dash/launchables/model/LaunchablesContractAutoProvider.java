/*
 * Supplies a LaunchablesContract built from the Context that getInstance returns; its package name
 * sets the authority.
 */
package com.facebook.dash.launchables.model;

import android.content.Context;

import com.facebook.inject.AbstractProvider;

public final class LaunchablesContractAutoProvider extends AbstractProvider<LaunchablesContract> {
  @Override
  public LaunchablesContract get() {
    return new LaunchablesContract(getInstance(Context.class));
  }
}
