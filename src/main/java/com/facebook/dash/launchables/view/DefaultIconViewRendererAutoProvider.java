/*
 * Supplies IconViewRenderer by constructing a new DefaultIconViewRenderer from the injector's
 * Context and LayoutInflater on each get call.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.facebook.inject.AbstractProvider;

public final class DefaultIconViewRendererAutoProvider extends AbstractProvider<IconViewRenderer> {
  @Override
  public IconViewRenderer get() {
    return new DefaultIconViewRenderer(getInstance(Context.class), getInstance(LayoutInflater.class));
  }
}
