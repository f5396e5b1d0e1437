/*
 * Chooses the IdleExecutor implementation for the current process. In the default process, tasks
 * go straight through the app choreographer. In any other process, each task waits on a service
 * operation that signals idleness. Either way, the given delegate is the executor the tasks end up
 * on.
 */
package com.facebook.common.idleexecutor;

import com.facebook.common.appchoreographer.AppChoreographer;
import com.facebook.common.process.ProcessUtil;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

public class IdleExecutorFactory {
    private final ProcessUtil mProcessUtil;
    private final AppChoreographer mAppChoreographer;
    private final BlueServiceOperationFactory mBlueServiceOperationFactory;

    @Inject
    public IdleExecutorFactory(
            ProcessUtil processUtil,
            AppChoreographer appChoreographer,
            BlueServiceOperationFactory blueServiceOperationFactory) {
        mProcessUtil = processUtil;
        mAppChoreographer = appChoreographer;
        mBlueServiceOperationFactory = blueServiceOperationFactory;
    }

    /**
     * The process check and construction happen on every call, so each call returns a new
     * executor. Reuse comes only from the singleton binding in IdleExecutorModule.
     */
    public IdleExecutor create(ExecutorService delegate) {
        return mProcessUtil.getNameOfCurrentProcess().isDefaultProcess()
                ? new DefaultProcessIdleExecutor(mAppChoreographer, delegate)
                : new SecondaryProcessIdleExecutor(mBlueServiceOperationFactory, delegate);
    }
}
