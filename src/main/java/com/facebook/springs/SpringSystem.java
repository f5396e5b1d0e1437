package com.facebook.springs;

import com.facebook.common.time.Clock;
import com.facebook.ui.choreographer.ChoreographerWrapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

/**
 * Creates springs and moves the active ones on each frame of the UI thread. While any spring
 * moves, each frame posts the next through the choreographer; the time between two frames, read
 * from the clock, is the time the springs move by.
 */
public class SpringSystem {

  /**
   * The time of a first frame, and the longest a frame may count, so a stall or a clock change
   * does not throw the springs far.
   */
  private static final long FRAME_MS = 16;
  private static final long MAX_FRAME_MS = 64;

  private final Clock mClock;
  private final ChoreographerWrapper mChoreographer;
  private final SpringSystemFrameCallbackWrapper mFrameCallback;
  private final Map<String, Spring> mSpringsById = Maps.newHashMap();
  private final Set<Spring> mActiveSprings = Sets.newLinkedHashSet();
  private long mLastFrameMs = -1;
  private boolean mIdle = true;
  private int mNextId;

  public SpringSystem(
      Clock clock,
      ChoreographerWrapper choreographer,
      SpringSystemFrameCallbackWrapper frameCallback) {
    mClock = clock;
    mChoreographer = choreographer;
    mFrameCallback = frameCallback;
    mFrameCallback.setSpringSystem(this);
  }

  public Spring createSpring() {
    Spring spring = new Spring(this, "spring:" + mNextId++);
    mSpringsById.put(spring.getId(), spring);
    return spring;
  }

  public Spring getSpringById(String id) {
    return mSpringsById.get(id);
  }

  public void destroySpring(Spring spring) {
    spring.destroy();
  }

  void deregisterSpring(Spring spring) {
    mSpringsById.remove(spring.getId());
    mActiveSprings.remove(spring);
  }

  /**
   * Has the spring moved from the next frame on, starting the frames if none are running.
   */
  void activateSpring(Spring spring) {
    if (!mSpringsById.containsKey(spring.getId())) {
      return;
    }
    mActiveSprings.add(spring);
    if (mIdle) {
      mIdle = false;
      mLastFrameMs = -1;
      mChoreographer.postFrameCallback(mFrameCallback);
    }
  }

  /**
   * Runs one frame: moves each active spring, drops those that came to rest, and posts the next
   * frame while any is left.
   */
  public void loop() {
    long now = mClock.now();
    long elapsedMs = mLastFrameMs < 0 ? FRAME_MS : Math.max(0, Math.min(now - mLastFrameMs, MAX_FRAME_MS));
    mLastFrameMs = now;
    for (Spring spring : Lists.newArrayList(mActiveSprings)) {
      spring.advance(elapsedMs / 1000.0);
      if (!spring.systemShouldAdvance()) {
        mActiveSprings.remove(spring);
      }
    }
    if (mActiveSprings.isEmpty()) {
      mIdle = true;
    } else {
      mChoreographer.postFrameCallback(mFrameCallback);
    }
  }
}
