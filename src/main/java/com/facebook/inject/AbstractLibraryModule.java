/*
 * Marker base that is both an AbstractModule and a LibraryModule, so Binder.require can take its
 * class and cast the new instance to AbstractModule.
 */
package com.facebook.inject;

public abstract class AbstractLibraryModule extends AbstractModule implements LibraryModule {
}
