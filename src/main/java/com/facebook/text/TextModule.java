package com.facebook.text;

import com.facebook.inject.AbstractLibraryModule;

/**
 * The text library's module, which LaunchablesModule requires; the text views it serves are made
 * from layouts and bind nothing.
 */
public class TextModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
  }
}
