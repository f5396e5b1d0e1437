/*
 * Holds each task in a non-default process until an EXECUTE_WHEN_IDLE service operation finishes,
 * then hands it to the delegate executor. Tasks share no state. Every execute starts its own
 * operation and attaches its own callback, so tasks run in the order their operations finish, not
 * necessarily the order they were submitted.
 */
package com.facebook.common.idleexecutor;

import android.os.Bundle;

import com.facebook.common.executors.AbstractListeningExecutorService;
import com.facebook.debug.log.BLog;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.fbservice.service.OperationResult;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.Executor;

public class SecondaryProcessIdleExecutor extends AbstractListeningExecutorService implements IdleExecutor {

    static private Class<?> TAG = SecondaryProcessIdleExecutor.class;

    private final BlueServiceOperationFactory mBlueServiceOperationFactory;
    private final Executor mExecutor;

    public SecondaryProcessIdleExecutor(
            BlueServiceOperationFactory blueServiceOperationFactory,
            Executor executor) {
        mBlueServiceOperationFactory = blueServiceOperationFactory;
        mExecutor = executor;
    }

    @Override
    public void execute(final Runnable runnable) {
        BLog.d(TAG, "submit runnable %s", runnable);
        // The operation gets an empty Bundle because the handler reads no parameters.
        BlueServiceOperationFactory.Operation operation =
                mBlueServiceOperationFactory.newInstance(
                        IdleExecutorServiceHandler.EXECUTE_WHEN_IDLE,
                        new Bundle());
        BlueServiceOperationFactory.OperationFuture operationFuture = operation.start();
        // Both branches end in mExecutor.execute, so a failed operation skips the wait rather than
        // dropping the runnable.
        Futures.addCallback(operationFuture, new FutureCallback<OperationResult>() {
            @Override
            public void onSuccess(OperationResult result) {
                BLog.d(TAG, "execute runnable %s", runnable);
                // Runs once idle. On failure the error is logged and the runnable is run
                // without waiting for idle.
                mExecutor.execute(runnable);
            }

            @Override
            public void onFailure(Throwable t) {
                // Logs the failure with its throwable before running the task anyway.
                BLog.e(TAG, "SecondaryProcessIdleExecutor onFailure", t);
                mExecutor.execute(runnable);
            }
        });
    }
}
