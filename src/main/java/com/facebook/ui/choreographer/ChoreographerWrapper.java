package com.facebook.ui.choreographer;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

/**
 * Posts callbacks for the next frame of the UI thread: to the Choreographer from API 16 on, and
 * before that to the main thread's Handler, one frame time (16 ms) later.
 */
public class ChoreographerWrapper {

  private static final long FRAME_TIME_MS = 16;

  private static final boolean HAS_CHOREOGRAPHER =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

  private final Handler mHandler = new Handler(Looper.getMainLooper());

  public void postFrameCallback(FrameCallbackWrapper callback) {
    if (HAS_CHOREOGRAPHER) {
      postWithChoreographer(callback);
    } else {
      mHandler.postDelayed(callback.getRunnable(), FRAME_TIME_MS);
    }
  }

  @TargetApi(16)
  private void postWithChoreographer(FrameCallbackWrapper callback) {
    Choreographer.getInstance().postFrameCallback(callback.getFrameCallback());
  }
}
