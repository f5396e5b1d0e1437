/*
 * Builds an IdleExecutorFactory from three injector lookups. The arguments must stay in the
 * constructor's order: ProcessUtil, AppChoreographer, BlueServiceOperationFactory.
 */
package com.facebook.common.idleexecutor;

import com.facebook.common.appchoreographer.AppChoreographer;
import com.facebook.common.process.ProcessUtil;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.inject.AbstractProvider;

public final class IdleExecutorFactoryAutoProvider extends AbstractProvider<IdleExecutorFactory> {

  @Override
  public IdleExecutorFactory get() {
    return new IdleExecutorFactory(getInstance(ProcessUtil.class), getInstance(AppChoreographer.class), getInstance(BlueServiceOperationFactory.class));  }

  }
