package com.facebook.common.executors;

import java.util.concurrent.Executor;

/**
 * An executor that runs one task at a time, in the order the tasks came.
 */
public interface PrioritySerialExecutor extends Executor {
}
