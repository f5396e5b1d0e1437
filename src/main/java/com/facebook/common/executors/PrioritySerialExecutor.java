package com.facebook.common.executors;

import java.util.concurrent.Executor;

/**
 * An executor that runs one task at a time; among the waiting tasks, the one of highest priority
 * runs next, and tasks of equal priority run in the order they came. execute(Runnable) uses
 * priority 0.
 */
public interface PrioritySerialExecutor extends Executor {
  void execute(Runnable runnable, int priority);
}
