package com.facebook.ui.images.sizing;

import javax.inject.Inject;

/**
 * Bound by ImageModule for the views that size images; no code of this app asks it for a size yet.
 */
public class GraphicSizerFactory {
  @Inject
  public GraphicSizerFactory() {
  }
}
