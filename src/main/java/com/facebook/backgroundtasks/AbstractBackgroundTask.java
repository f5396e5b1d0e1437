package com.facebook.backgroundtasks;

import com.google.common.collect.ImmutableSet;

import java.lang.annotation.Annotation;
import java.util.Set;

/**
 * A named task with no dependencies, tags or queues to wait for; a subclass says when it wants to
 * run and what it starts.
 */
public abstract class AbstractBackgroundTask implements BackgroundTask {
  private final String mName;

  protected AbstractBackgroundTask(String name) {
    mName = name;
  }

  @Override
  public String getName() {
    return mName;
  }

  @Override
  public Set<String> getDependencies() {
    return ImmutableSet.of();
  }

  @Override
  public void init(BackgroundTaskRunnerCallback callback) {
  }

  @Override
  public Set<Class<? extends Annotation>> getTags() {
    return ImmutableSet.of();
  }

  @Override
  public Set<Class<? extends Annotation>> getServiceQueuesThatNeedToBeIdle() {
    return ImmutableSet.of();
  }
}
