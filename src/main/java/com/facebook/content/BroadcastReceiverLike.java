package com.facebook.content;

/**
 * The receiver an ActionReceiver is called from, passed along so the action can tell which
 * receiver delivered it.
 */
public interface BroadcastReceiverLike {
}
