/*
 * Sends each submitted Runnable to the app choreographer rather than running it directly, with
 * APPLICATION_LOADED_UI_IDLE priority and the delegate executor passed along. The choreographer
 * decides when the task runs.
 */
package com.facebook.common.idleexecutor;

import com.facebook.common.appchoreographer.AppChoreographer;
import com.facebook.common.executors.AbstractListeningExecutorService;

import java.util.concurrent.ExecutorService;

/**
 * An Executor implementation that enqueues tasks until ui is idle
 */
public class DefaultProcessIdleExecutor extends AbstractListeningExecutorService implements IdleExecutor {
    private final AppChoreographer mAppChoreographer;
    private final ExecutorService mExecutor;

    public DefaultProcessIdleExecutor(AppChoreographer appChoreographer, ExecutorService executor) {
        mAppChoreographer = appChoreographer;
        mExecutor = executor;
    }

    @Override
    public void execute(Runnable runnable) {
        // The label is a fixed prefix plus the runnable's class name, for example
        // "DefaultProcessIdleExecutor-Foo$1" for an anonymous runnable declared in Foo.
        mAppChoreographer.submit(
                "DefaultProcessIdleExecutor-" + runnable.getClass().getName(),
                runnable,
                AppChoreographer.Priority.APPLICATION_LOADED_UI_IDLE,
                mExecutor);
    }
}
