package com.facebook.common.incrementaltask;

import android.os.Handler;
import android.os.Message;

import com.facebook.common.time.Clock;
import com.facebook.common.userinteraction.UserInteractionController;
import com.facebook.common.userinteraction.UserInteractionListener;

import java.util.LinkedList;

/**
 * An executor to run incremental tasks.
 * 
 * Incremental means that tasks are executed with a caution for delaying other work on the
 * timeline.
 */
public class IncrementalTaskExecutor {
  // Constants for chunk of work handled in each loop.
  private static final int DEFAULT_PROCESS_DURATION_MS = 4;
  /**
   * With the defaults a pass works for at most about 4 ms. The next pass is then scheduled so that
   * passes start about 17 ms apart.
   */
  private static final int DEFAULT_PROCESS_SPACING_MS = 17;
  
  // Default to not executing during user interactions.
  private static final boolean DEFAULT_EXECUTE_DURING_USER_INTERACTION = false;
  
  // Current configurations for an instance of the executor.
  private long mProcessDurationMs = DEFAULT_PROCESS_DURATION_MS;
  private long mProcessSpacingMs = DEFAULT_PROCESS_SPACING_MS;
  
  // Track what code path is currently running.
  private boolean mIsExecuting = false;
  
  // Whether or not the executor is allowed to process work during user interaction.
  private boolean mExecuteDuringUserInteraction = DEFAULT_EXECUTE_DURING_USER_INTERACTION;
  // Whether a delay is in effect, from user interaction or from delay().
  private boolean mIsDelayed = false; 
  // Whether or not the user interaction controller has signaled that the user is interacting.
  private boolean mIsUserInteracting = false;
  
  /**
   * Created with no explicit looper, so it binds to the constructing thread's looper. doWork
   * always runs on that thread.
   */
  private final Handler mHandler;
  
  private final Clock mClock;
  private final UserInteractionListener mInteractionListener;

  /**
   * Root tasks in FIFO order. The head stays until complete, so a partly done task resumes on the
   * next pass.
   */
  private final LinkedList<IncrementalTask> mQueue = new LinkedList<IncrementalTask>();

  // Flags for reporting slow tasks.
  private static final boolean LOG_SLOW_TASKS = false;
  private static final long LOG_SLOW_TASKS_THRESHOLD_MS = 5;

  /**
   * Constructor.
   */
  public IncrementalTaskExecutor(Clock clock, UserInteractionController userInteractionController) {
    mClock = clock;
    // Every message triggers a pass. Only what=0 is ever sent.
    mHandler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        doWork();
        return true;
      }
    });
    
    if (userInteractionController != null) {
      // If the controller is available, listen to it for user interaction updates.
      mInteractionListener = new UserInteractionListener() {
        @Override
        public void onUserInteractionStateChanged(boolean isInteracting) {
          // When doWork bails during interaction it leaves no message pending. This callback is
          // what restarts work once interaction ends, or right away when execution during
          // interaction is allowed.
          mIsUserInteracting = isInteracting;
          mIsDelayed = isInteracting;
          // schedule the work if not delayed anymore
          if (!mIsDelayed || mExecuteDuringUserInteraction) {
            schedule(0);
          }
        }
      };
      userInteractionController.addInteractionListener(mInteractionListener);
        
    } else {
      // Otherwise this executor is not listening.
      mInteractionListener = null;
    }
  }
  
  /**
   * A duration of 0 makes every pass reschedule without running any unit of work.
   */
  public void setProcessDuration(int millis) {
    mProcessDurationMs = millis;
  }
  
  public void setProcessSpacing(int millis) {
    mProcessSpacingMs = millis;
  }
  
  /**
   * Set whether or not user interaction should delay incremental tasks.
   * @param executeDuring - true to execute tasks during user interaction
   * @see {@link UserInteractionController}
   */
  public void setExecuteDuringUserInteraction(boolean executeDuring) {
    mExecuteDuringUserInteraction = executeDuring;
  }
  
  /**
   * Queues the task to be executed, if no task is currently executing, then it is scheduled as a
   * separate root task.  If there is an executing task, the this task is queued for one-shot
   * execution on the first available stopping point.
   * 
   * @param newTask the new task to execute
   */
  public void queue(IncrementalTask newTask) {
    if (mIsExecuting) {
      // Find the lowest level follow it down the first tasks of the task hierarchy and add a one
      // shot task to the lowest-level task to start after the current sub-task is completed.
      
      // An incremental task's internal state dictates when it has completed, so the depth is not
      // known without traversing the stack.
      IncrementalTask currentTask = mQueue.getFirst();
      LinkedList<IncrementalTask> currentTaskQueue = currentTask.getSubtaskQueue();
      while (currentTaskQueue != null && !currentTaskQueue.isEmpty()) {
        currentTask = currentTaskQueue.getFirst();
        currentTaskQueue = currentTask.getSubtaskQueue();
      }
      
      // The current task has been found, so now queue the task off of the current one.
      currentTask.scheduleOneShot(newTask);
      
    } else {
      // Add as a top-level task.
      queueAsSeparateTask(newTask);
    }
  }

  /**
   * Queues the task to be executed, if no task is currently executing, then it is immediately
   * synchronously executed. Otherwise, the subtask is scheduled.
   *
   * @param newTask the new task to execute
   */
  public void queueIfExecuting(IncrementalTask newTask) {
    if (mIsExecuting) {
      queue(newTask);
    } else {
      // If nothing is executing, immediately execute task synchronously.
      newTask.executeToCompletion();
    }
  }

  /**
   * Queues the task as an individual root task.
   * @param newTask the new task to queue as a separate task.
   */
  public void queueAsSeparateTask(IncrementalTask newTask) {
    // Add as a top-level task.
    mQueue.addLast(newTask);
    // Does nothing if a pass is already pending; the new task waits for that pass.
    schedule(0);
  }

  /**
   * Deques the task from the internal task queue if it is still present.
   * 
   * Dequeueing the task does not dereference the task or modify it.  At this point, it still
   * has its queue and execution status.
   * 
   * @param task the task to dequeue
   * @return true if the task was removed from the queue and false otherwise.
   */
  public boolean dequeueTask(IncrementalTask task) {
    // Removes only root tasks. A task queued as a one-shot child stays in its parent's queue.
    return mQueue.remove(task);
  }
  
  /**
   * Delays executing of tasks for the delay millis.
   * 
   * Note, this delay is only applied if there is a message in the handler queue.
   * 
   * @param delay the time to use as a delay
   */
  public void delay(long delay) {
    // Acts only when a pass is pending. With nothing scheduled this call changes nothing.
    if (mHandler.hasMessages(0)) {
      mHandler.removeMessages(0);
      mHandler.sendEmptyMessageDelayed(0, delay);
      mIsDelayed = true;
    }
  }
  
  /**
   * Resumes execution of tasks.
   */
  public void undelay() {
    // Needs both queued work and a prior delay. The pass is posted at the front of the looper
    // queue, ahead of other pending messages.
    if (!mQueue.isEmpty() && mIsDelayed) {
      // Clear out any existing messages.
      mHandler.removeMessages(0);
      
      // Create the message we will try to put as next in the queue.
      Message msg = mHandler.obtainMessage();
      // obtainMessage gives what=0, matching the hasMessages(0) and removeMessages(0) checks
      // elsewhere.
      mHandler.sendMessageAtFrontOfQueue(msg);
    }
  }
  
  /**
   * Works a bit of stuff until the end time or throughout the entire queue until it is empty.
   */
  private void doWork() {
    // Bail while the user is interacting, unless allowed to execute during user interaction.
    if (mIsUserInteracting && !mExecuteDuringUserInteraction) {
      return;
    }
    
    // startTime is the base for the spacing of the next pass.
    final long startTime = mClock.now();
    // Clearing the flag means a delay is consumed by the first pass that actually runs.
    mIsDelayed = false;
    
    // Calculate when we should stop working, even if we haven't exhausted the list.
    final long relativeEnd = mClock.now() + mProcessDurationMs;
    
    // When the queue empties, the pass ends without rescheduling. queueAsSeparateTask starts the
    // next pass.
    while (!mQueue.isEmpty()) {
      final long loopStart = mClock.now();
      // Once the time is up, schedule the remaining work.
      if (loopStart >= relativeEnd) {
        // Delay a bit longer so that the actual spacing is equal to the desired spacing.  Sometimes
        // there's a tail of execution at the end of executeUntil that means that the total elapsed
        // is greater than the run duration.  In this condition, schedule for 0 instead of a
        // negative value.
        schedule(Math.max(mProcessSpacingMs + startTime - loopStart, 0));
        return;
      }
      
      // True only while a root task runs. queue calls made from task code during this time go into
      // the running hierarchy.
      mIsExecuting = true;
      IncrementalTask task = mQueue.getFirst();
      executeUntil(task, relativeEnd);
      
      // An interrupted task stays at the head and resumes on the next pass.
      if (task.isComplete()) {
        mQueue.removeFirst();
      }
      mIsExecuting = false;
    }
  }

  /**
   * Executes the task and all of its subtasks depth-first until the task is done or the time
   * has run out.
   *
   * @param task The root task to execute directly as well as all of its subtasks.
   * @param stopTimeMs The time at which execution should halt.
   * @return true if the stop time was hit before the task completed.
   */
  private boolean executeUntil(IncrementalTask task, long stopTimeMs) {

    // Time is checked before each unit. A single unit is never interrupted and can overrun
    // stopTimeMs.
    while (!task.isComplete()) {
      mClock.now();

      if (mClock.now() >= stopTimeMs) {
        // Hit the stop time.
        return true;
      }

      // Execute the root's subtasks until this root is complete or the stop time is hit.
      LinkedList<IncrementalTask> subtaskQueue = task.getSubtaskQueue();
      if (subtaskQueue != null && !subtaskQueue.isEmpty()) {
        IncrementalTask currentChild = subtaskQueue.getFirst();
        // While the child reports it was stopped, keep going only if there is still time left.
        while (executeUntil(currentChild, stopTimeMs)) {
          if (mClock.now() >= stopTimeMs) {
            return true;
          }
        }
        // Reached only once the child is complete.
        subtaskQueue.removeFirst();

      } else {
        // Otherwise the root task itself has no more subtasks, execute the root task's work.
        task.doSomeWork();
      }
      
      mClock.now();
    }
    return false;
  }
  
  /**
   * Schedule the processing of this queue after the time has elapsed.
   * 
   * @param millis time in millis from now to schedule execution
   */
  private void schedule(long millis) {
    // Bail if we're already scheduled or there is no more work.
    if (mHandler.hasMessages(0) || mQueue.isEmpty()) {
      return;
    }
    
    // Otherwise schedule now + delayed ms
    mHandler.sendEmptyMessageDelayed(0, millis);
  }
}
