package com.facebook.common.idleexecutor;

import com.google.common.util.concurrent.ListeningExecutorService;

/**
 * An executor that holds its tasks until the app is idle, then runs them.
 */
public interface IdleExecutor extends ListeningExecutorService {
}
