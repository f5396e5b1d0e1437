package com.facebook.ui.choreographer;

import android.annotation.TargetApi;
import android.view.Choreographer;

/**
 * A frame callback that {@link ChoreographerWrapper} can post on any platform: through the
 * Choreographer where it exists (API 16 and up), else as a Runnable.
 */
public abstract class FrameCallbackWrapper {

  private Choreographer.FrameCallback mFrameCallback;
  private Runnable mRunnable;

  /**
   * Called on the UI thread when the frame is drawn.
   *
   * @param frameTimeNanos the frame's time on the System.nanoTime() time base
   */
  public abstract void doFrame(long frameTimeNanos);

  @TargetApi(16)
  Choreographer.FrameCallback getFrameCallback() {
    if (mFrameCallback == null) {
      mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
          FrameCallbackWrapper.this.doFrame(frameTimeNanos);
        }
      };
    }
    return mFrameCallback;
  }

  Runnable getRunnable() {
    if (mRunnable == null) {
      mRunnable = new Runnable() {
        @Override
        public void run() {
          doFrame(System.nanoTime());
        }
      };
    }
    return mRunnable;
  }
}
