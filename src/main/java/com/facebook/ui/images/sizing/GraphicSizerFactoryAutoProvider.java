/*
 * Supplies GraphicSizerFactory to the injector, making a new one on each get call.
 */
package com.facebook.ui.images.sizing;

import com.facebook.inject.AbstractProvider;

public final class GraphicSizerFactoryAutoProvider extends AbstractProvider<GraphicSizerFactory> {
  @Override
  public GraphicSizerFactory get() {
    return new GraphicSizerFactory();
  }
}
