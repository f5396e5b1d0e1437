package com.facebook.common.incrementaltask;

import com.google.common.collect.Lists;

import java.util.LinkedList;

/**
 * A task that can be incrementally executed without the risk of blocking the timeline.
 * 
 * Subclasses define the work to do and maintain the state of where they are in the task.  But the
 * logic to drive the task forward, provide additional sub-tasks, or check for completeness is
 * outlined by this class.
 * 
 * Work in an incremental task has a unit size that can be interrupted.  The caller should not
 * make assumptions about how much work can be performed within any given duration.
 */
public abstract class IncrementalTask {
  // Queue of child tasks.
  private LinkedList<IncrementalTask> mTaskQueue;

  /**
   * Reset the task.  Let subclasses contribute with reset.
   * 
   * Order of operations is important, so subclasses should be adequately called.
   */
  public void reset() {
    // The queue is created lazily, so null means no child was ever scheduled.
    if (mTaskQueue != null) {
      mTaskQueue.clear();
    }
  }
  
  /**
   * Returns whether this task has any remaining work or outstanding subtasks.
   * 
   * @return True if this task is complete and false otherwise.
   */
  public final boolean isComplete() {
    // A task with queued children is not complete, even when its own hasMoreWork is false.
    return !hasMoreWork()
        && (mTaskQueue == null || mTaskQueue.isEmpty());
  }
  
  /**
   * Sub-classes are responsible for defining the work of this task.
   */
  protected abstract void doSomeWork();
  
  /**
   * Whether or not there is more work to be done in this task.
   * @return true if there is more work to do and false otherwise.
   */
  protected abstract boolean hasMoreWork();
  
  /**
   * Queue a one-shot task.  When all other work in this task is complete, this task will be
   * executed.
   * 
   * If other subclasses queue more tasks, the order will be FIFO.
   * 
   * @param task one-shot task to be executed
   */
  protected void scheduleOneShot(IncrementalTask task) {
    // Created on first use. Tasks that never schedule children keep a null queue.
    if (mTaskQueue == null) {
      mTaskQueue = Lists.newLinkedList();
    }

    // Implement this task queue as FIFO
    mTaskQueue.addLast(task);
  }
  
  /**
   * Executes until this task is complete - all of its work and children.
   */
  public void executeToCompletion() {
    // Queued children always run before this task's next unit of work. So a one-shot scheduled
    // mid-work runs before further doSomeWork.
    while (!isComplete()) {
      // Execute any children.
      if (mTaskQueue != null && !mTaskQueue.isEmpty()) {
        // The child stays at the head while it runs. This lets the executor walk down to it, and
        // it is removed only after it finishes.
        IncrementalTask currentChild = mTaskQueue.getFirst();
        currentChild.executeToCompletion();
        
        // Now it is safe to remove the child
        mTaskQueue.removeFirst();
        
      } else {
        // The task is not complete and has no children, so it declared more work of its own.
        doSomeWork();
      }
    }
  }
  
  /**
   * Returns the queue of child tasks, or null if none were ever scheduled.
   */
  LinkedList<IncrementalTask> getSubtaskQueue() {
    // Package-private so the executor can walk and pop child queues directly. It returns the live
    // list, and may return null.
    return mTaskQueue;
  }
}
