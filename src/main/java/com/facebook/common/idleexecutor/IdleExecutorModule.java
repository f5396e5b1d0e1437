/*
 * Wires idle execution into the injector. One shared IdleExecutor is built by the factory around
 * the DefaultExecutorService, bound under DefaultIdleExecutor, and also exposed as Executor,
 * ExecutorService and ListeningExecutorService. The module also binds the EXECUTE_WHEN_IDLE
 * handler under IdleExecutorQueue and, once the injector is initialized, registers that operation
 * so secondary processes can wait on it.
 */
package com.facebook.common.idleexecutor;

import com.facebook.common.appchoreographer.AppChoreographerModule;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.fbservice.service.BlueServiceHandler;
import com.facebook.fbservice.service.BlueServiceRegistry;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.inject.FbInjector;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class IdleExecutorModule extends AbstractLibraryModule {
    @Override
    protected void configure() {
        // Both the default-process executor and the service handler need an AppChoreographer, so
        // its module is required.
        require(AppChoreographerModule.class);

        bind(IdleExecutorFactory.class)
                .toProvider(new IdleExecutorFactoryAutoProvider())
                .asSingleton();

        bind(IdleExecutor.class)
                .annotatedWith(DefaultIdleExecutor.class)
                .toProvider(new IdleExecutorProvider())
                .asSingleton();

        // These three bindings alias the same singleton, so injecting any of these interface types
        // with DefaultIdleExecutor gives the one shared instance.
        bind(Executor.class)
                .annotatedWith(DefaultIdleExecutor.class)
                .to(IdleExecutor.class, DefaultIdleExecutor.class);
        bind(ExecutorService.class)
                .annotatedWith(DefaultIdleExecutor.class)
                .to(IdleExecutor.class, DefaultIdleExecutor.class);
        bind(ListeningExecutorService.class)
                .annotatedWith(DefaultIdleExecutor.class)
                .to(IdleExecutor.class, DefaultIdleExecutor.class);

        // This binding is context-local, unlike the singleton executor bindings above.
        bind(BlueServiceHandler.class)
                .annotatedWith(IdleExecutorQueue.class)
                .toProvider(new IdleExecutorServiceHandlerAutoProvider())
                .asContextLocal();

    }

    @Override
    public void onInitialized(FbInjector injector) {
        // This runs after configure, when the injector can supply the registry. It maps
        // EXECUTE_WHEN_IDLE to the handler bound under IdleExecutorQueue.
        BlueServiceRegistry blueServiceRegistry = injector.getInstance(BlueServiceRegistry.class);
        blueServiceRegistry.registerOperation(
                IdleExecutorServiceHandler.EXECUTE_WHEN_IDLE,
                IdleExecutorQueue.class);
        }

    private static class IdleExecutorProvider extends AbstractProvider<IdleExecutor> {
        @Override
        public IdleExecutor get() {
            // Whichever IdleExecutor the factory picks, tasks finally run on the
            // DefaultExecutorService-annotated executor.
            return getInstance(IdleExecutorFactory.class).create(
                    getInstance(ExecutorService.class, DefaultExecutorService.class));
        }
    }
}
