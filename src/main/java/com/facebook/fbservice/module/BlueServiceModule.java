/*
 * Wires the service-queue framework into the injector: one registry, one queue manager and one
 * operation factory, plus a multibinding of queue hooks that other modules add to. The manager is
 * built from the application injector, the context and that same registry. The factory is built
 * from the manager and the thread utility. Because the registry is a singleton, the operations and
 * queues other modules register are the ones the manager reads.
 */
package com.facebook.fbservice.module;

import android.content.Context;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.fbservice.service.BlueServiceQueueHook;
import com.facebook.fbservice.service.BlueServiceQueueManager;
import com.facebook.fbservice.service.BlueServiceRegistry;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds the service-queue framework: the registry that modules register their operations and
 * queues in, the queue manager that runs them, and the factory that starts operations.
 */
public class BlueServiceModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    // The factory's provider asks for AndroidThreadUtil, which this module does not bind itself.
    require(ExecutorsModule.class);

    bind(BlueServiceRegistry.class).toProvider(new BlueServiceRegistryProvider()).asSingleton();
    bind(BlueServiceQueueManager.class)
        .toProvider(new BlueServiceQueueManagerProvider())
        .asSingleton();
    declareMultiBinding(BlueServiceQueueHook.class);
    bind(BlueServiceOperationFactory.class)
        .toProvider(new BlueServiceOperationFactoryProvider())
        .asSingleton();
  }

  private static class BlueServiceRegistryProvider extends AbstractProvider<BlueServiceRegistry> {
    @Override
    public BlueServiceRegistry get() {
      return new BlueServiceRegistry();
    }
  }

  private static class BlueServiceQueueManagerProvider
      extends AbstractProvider<BlueServiceQueueManager> {
    @Override
    public BlueServiceQueueManager get() {
      // Passes the application injector so that the manager can look up each queue's handler and
      // the hooks when operations run.
      return new BlueServiceQueueManager(
          getApplicationInjector(),
          getInstance(Context.class),
          getInstance(BlueServiceRegistry.class));
    }
  }

  private static class BlueServiceOperationFactoryProvider
      extends AbstractProvider<BlueServiceOperationFactory> {
    @Override
    public BlueServiceOperationFactory get() {
      return new BlueServiceOperationFactory(
          getInstance(BlueServiceQueueManager.class),
          getInstance(AndroidThreadUtil.class));
    }
  }
}
