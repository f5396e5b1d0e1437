package com.facebook.fbservice.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.facebook.common.executors.NamedThreadFactory;
import com.facebook.inject.FbInjector;
import com.facebook.inject.Lazy;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.util.concurrent.SettableFuture;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

/**
 * Runs service operations on their queues. Each queue set (or queue outside any set) has one
 * thread, so its operations run one at a time in the order they came; the handler bound under the
 * queue's annotation runs each one. While operations are pending, the manager keeps
 * {@link BlueService} bound, so the process runs as a service process until the queues are done.
 * The {@link BlueServiceQueueHook}s hear of each queued operation and of each queue that empties.
 */
@Singleton
public class BlueServiceQueueManager {

  private final FbInjector mInjector;
  private final Context mContext;
  private final BlueServiceRegistry mRegistry;
  private final Map<Class<? extends Annotation>, ExecutorService> mQueueThreads =
      Maps.newHashMap();
  private final ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
  };
  private final Multiset<Class<? extends Annotation>> mPendingByQueue = HashMultiset.create();
  private final Lazy<Set<BlueServiceQueueHook>> mHooks;
  private int mPendingOperations;

  public BlueServiceQueueManager(
      FbInjector injector, Context context, BlueServiceRegistry registry) {
    mInjector = injector;
    mContext = context.getApplicationContext();
    mRegistry = registry;
    mHooks = injector.getLazySet(BlueServiceQueueHook.class);
  }

  /**
   * Queues the operation; future gets the handler's result, or fails with a ServiceException when
   * no queue is registered for the operation, the handler returns an error or the handler throws.
   */
  public void submit(final OperationParams params, final SettableFuture<OperationResult> future) {
    final Class<? extends Annotation> queue = mRegistry.getQueueForOperation(params.getType());
    if (queue == null) {
      future.setException(new ServiceException(OperationResult.forError(
          ErrorCode.OTHER, "No queue is registered for operation " + params.getType())));
      return;
    }
    operationQueued(queue);
    getQueueThread(queue).execute(new Runnable() {
      @Override
      public void run() {
        try {
          runOperation(queue, params, future);
        } finally {
          operationDone(queue);
        }
      }
    });
  }

  private void runOperation(
      Class<? extends Annotation> queue,
      OperationParams params,
      SettableFuture<OperationResult> future) {
    OperationResult result;
    try {
      BlueServiceHandler handler = mInjector.getInstance(BlueServiceHandler.class, queue);
      result = handler.handleOperation(params);
      if (result instanceof FutureOperationResult) {
        result = ((FutureOperationResult) result).getFuture().get();
      }
    } catch (ExecutionException e) {
      future.setException(ServiceException.forException(e.getCause()));
      return;
    } catch (Throwable t) {
      future.setException(ServiceException.forException(t));
      return;
    }
    if (result.isSuccess()) {
      future.set(result);
    } else {
      future.setException(new ServiceException(result));
    }
  }

  private synchronized ExecutorService getQueueThread(Class<? extends Annotation> queue) {
    Class<? extends Annotation> queueSet = mRegistry.getQueueSetForQueue(queue);
    Class<? extends Annotation> threadKey = queueSet != null ? queueSet : queue;
    ExecutorService thread = mQueueThreads.get(threadKey);
    if (thread == null) {
      thread = Executors.newSingleThreadExecutor(
          new NamedThreadFactory("BlueService-" + threadKey.getSimpleName() + "-"));
      mQueueThreads.put(threadKey, thread);
    }
    return thread;
  }

  private synchronized void operationQueued(Class<? extends Annotation> queue) {
    if (mPendingOperations++ == 0) {
      mContext.bindService(
          new Intent(mContext, BlueService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    mPendingByQueue.add(queue);
    for (BlueServiceQueueHook hook : mHooks.get()) {
      hook.onOperationQueued(queue);
    }
  }

  private synchronized void operationDone(Class<? extends Annotation> queue) {
    if (--mPendingOperations == 0) {
      mContext.unbindService(mServiceConnection);
    }
    if (mPendingByQueue.remove(queue, 1) == 1) {
      for (BlueServiceQueueHook hook : mHooks.get()) {
        hook.onQueueEmpty(queue);
      }
    }
  }
}
