package com.facebook.common.incrementaltask;

import com.google.common.collect.ImmutableCollection;

/**
 * A composite task that executes a collection of sub-tasks.
 * 
 * This class schedules all of its sub-tasks.
 * 
 * @param <T> The type of task in the collection.
 */
public class IncrementalCompositeTask<T extends IncrementalTask> extends IncrementalCollectionTask<T> {

  public IncrementalCompositeTask(ImmutableCollection<T> collection) {
    super(collection);
  }
  
  /**
   * Reset this task's work.  Also reset the sub-tasks.
   */
  @Override
  public void reset() {
    super.reset();
    
    // reset the children
    ImmutableCollection<T> children = getCollection();
    // Children must be reset too. Otherwise a child that already finished would be rescheduled but
    // report complete and do nothing.
    for (final IncrementalTask task : children) {
      task.reset();
    }
  }

  /**
   * Schedule the child task for processing.
   */
  @Override
  public void process(T child) {
    // Each child becomes a one-shot subtask. It runs to completion before the next element is
    // taken, so children run in collection order.
    scheduleOneShot(child);
  }

}
