package com.facebook.common.async;

/**
 * The handler through which work is deferred until the app is ready; nothing in this app defers
 * work through it yet, so it has no members.
 */
public class DeferredHandler {
}
