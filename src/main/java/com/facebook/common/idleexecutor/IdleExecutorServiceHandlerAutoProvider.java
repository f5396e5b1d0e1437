/*
 * Builds the handler with the AppChoreographer taken from the injector.
 */
package com.facebook.common.idleexecutor;

import com.facebook.common.appchoreographer.AppChoreographer;
import com.facebook.inject.AbstractProvider;

public final class IdleExecutorServiceHandlerAutoProvider extends AbstractProvider<IdleExecutorServiceHandler> {

  @Override
  public IdleExecutorServiceHandler get() {
    return new IdleExecutorServiceHandler(getInstance(AppChoreographer.class));  }

  }
