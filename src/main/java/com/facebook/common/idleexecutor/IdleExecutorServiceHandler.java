/*
 * Serves the EXECUTE_WHEN_IDLE service operation. It submits an empty runnable to the app
 * choreographer with APPLICATION_LOADED_UI_IDLE priority on a background thread. It returns a
 * result that succeeds when that runnable's future completes. Callers such as
 * SecondaryProcessIdleExecutor treat that completion as the signal to run their real work, so the
 * submitted runnable itself does nothing.
 */
package com.facebook.common.idleexecutor;

import com.facebook.common.appchoreographer.AppChoreographer;
import com.facebook.fbservice.service.BlueServiceHandler;
import com.facebook.fbservice.service.FutureOperationResult;
import com.facebook.fbservice.service.OperationParams;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.fbservice.service.OperationType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class IdleExecutorServiceHandler implements BlueServiceHandler {

    public static final OperationType EXECUTE_WHEN_IDLE =
            new OperationType("EXECUTE_WHEN_IDLE");

    private final AppChoreographer mAppChoreographer;

    /**
     * One shared no-op task, because only when it completes matters. It is package-visible so
     * tests can recognize it.
     */
    @VisibleForTesting
    static final Runnable EMPTY_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            // nothing
        }
    };

    @Inject
    public IdleExecutorServiceHandler(
            AppChoreographer appChoreographer) {
        mAppChoreographer = appChoreographer;
    }

    @Override
    public OperationResult handleOperation(OperationParams operationParams) throws Exception {
        OperationType operationType = operationParams.getType();
        // Any other operation type throws, so this handler must be registered only for
        // EXECUTE_WHEN_IDLE.
        if (EXECUTE_WHEN_IDLE.equals(operationType)) {
            return handleExecuteWhenIdle(operationParams);
        } else {
            throw new IllegalArgumentException("Unknown operation type: " + operationType);
        }
    }

    protected OperationResult handleExecuteWhenIdle(OperationParams operationParams)
            throws Exception {

        // This overload takes a thread type instead of an executor, since the handler has no
        // delegate of its own.
        ListenableFuture<?> future = mAppChoreographer.submit(
                "IdleExecutorServiceHandler-EMPTY_RUNNABLE",
                EMPTY_RUNNABLE,
                AppChoreographer.Priority.APPLICATION_LOADED_UI_IDLE,
                AppChoreographer.ThreadType.BACKGROUND);

        // Transform to a ListenableFuture<OperationResult>
        ListenableFuture<OperationResult> returnedFuture =
                Futures.transform(future, new Function<Object, OperationResult>() {
                    @Override
                    public OperationResult apply(@Nullable Object input) {
                        // The future's value is ignored and only completion maps to success. If
                        // the submitted future fails, Futures.transform passes the failure
                        // through, so the operation fails too.
                        return OperationResult.forSuccess();
                    }
                });
        // Returns without blocking; the outcome arrives through the wrapped future.
        return new FutureOperationResult(returnedFuture);
    }
}
