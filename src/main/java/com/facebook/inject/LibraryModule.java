package com.facebook.inject;

/**
 * A module with a no-argument constructor, which other modules bring in with require(); it is
 * configured once per injector however often it is required.
 */
public interface LibraryModule {
}
