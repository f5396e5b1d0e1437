package com.google.common.util.concurrent;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for Guava 12.0.1's ExecutionList (the list of listeners that AbstractFuture,
 * ListenableFutureTask and JdkFutureAdapters run when a future completes), with the one addition
 * that no served Guava has: a process-wide handler for a RuntimeException thrown while a listener
 * is handed to its executor. Without a handler set, the exception is logged, as Guava does.
 */
public final class ExecutionList {

  /**
   * Receives what a listener threw while being executed.
   */
  public interface UncaughtExceptionHandler {
    void uncaughtException(Throwable t);
  }

  private static final Logger log = Logger.getLogger(ExecutionList.class.getName());

  private static volatile UncaughtExceptionHandler sUncaughtExceptionHandler;

  private final Queue<RunnableExecutorPair> runnables = Lists.newLinkedList();

  private boolean executed = false;

  public ExecutionList() {
  }

  public static void setUncaughtExceptionHandler(UncaughtExceptionHandler handler) {
    sUncaughtExceptionHandler = handler;
  }

  /**
   * Adds the runnable to be run on the executor when execute() is called, or runs it at once if
   * execute() has been called already.
   */
  public void add(Runnable runnable, Executor executor) {
    Preconditions.checkNotNull(runnable, "Runnable was null.");
    Preconditions.checkNotNull(executor, "Executor was null.");

    boolean executeImmediate = false;
    synchronized (runnables) {
      if (!executed) {
        runnables.add(new RunnableExecutorPair(runnable, executor));
      } else {
        executeImmediate = true;
      }
    }

    if (executeImmediate) {
      new RunnableExecutorPair(runnable, executor).execute();
    }
  }

  /**
   * Runs every runnable added so far, once; later calls do nothing.
   */
  public void execute() {
    synchronized (runnables) {
      if (executed) {
        return;
      }
      executed = true;
    }

    while (!runnables.isEmpty()) {
      runnables.poll().execute();
    }
  }

  private static class RunnableExecutorPair {
    final Runnable runnable;
    final Executor executor;

    RunnableExecutorPair(Runnable runnable, Executor executor) {
      this.runnable = runnable;
      this.executor = executor;
    }

    void execute() {
      try {
        executor.execute(runnable);
      } catch (RuntimeException e) {
        UncaughtExceptionHandler handler = sUncaughtExceptionHandler;
        if (handler != null) {
          handler.uncaughtException(e);
        } else {
          log.log(Level.SEVERE, "RuntimeException while executing runnable "
              + runnable + " with executor " + executor, e);
        }
      }
    }
  }
}
