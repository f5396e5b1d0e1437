/*
 * Builds an ActivityTracer from the injector's AndroidThreadUtil and AppChoreographer; each get
 * call constructs a new instance rather than reusing one.
 */
package com.facebook.debug.activitytracer;

import com.facebook.common.appchoreographer.AppChoreographer;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.inject.AbstractProvider;

public final class ActivityTracerAutoProvider extends AbstractProvider<ActivityTracer> {
  @Override
  public ActivityTracer get() {
    return new ActivityTracer(
        getInstance(AndroidThreadUtil.class),
        getInstance(AppChoreographer.class));
  }
}
