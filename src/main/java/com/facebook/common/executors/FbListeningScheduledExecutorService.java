package com.facebook.common.executors;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

/**
 * The app's scheduled executor type whose submit() returns ListenableFutures; the UI-thread
 * executors are bound under it.
 */
public interface FbListeningScheduledExecutorService extends ListeningScheduledExecutorService {
}
