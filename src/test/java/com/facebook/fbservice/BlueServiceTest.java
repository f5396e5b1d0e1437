/*
 * Builds an injector with one module that binds a single recording handler under three queue
 * annotations. It registers five operation types on those queues and puts two of the queues into
 * one queue set. Tests start operations through BlueServiceOperationFactory and wait up to five
 * seconds on the returned future. They check either the result or the ServiceException the future
 * fails with. They also compare the threads the handler ran on, which it records per operation
 * type in mHandlerThreads.
 */
package com.facebook.fbservice;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Looper;

import com.facebook.fbservice.module.BlueServiceModule;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.fbservice.service.BlueServiceHandler;
import com.facebook.fbservice.service.BlueServiceRegistry;
import com.facebook.fbservice.service.ErrorCode;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.fbservice.service.OperationType;
import com.facebook.fbservice.service.ServiceException;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.FbInjector;
import com.facebook.inject.FbInjectorImpl;
import com.google.inject.BindingAnnotation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class BlueServiceTest {
  /**
   * Guice binding annotations need runtime retention so the injector can read them. Three name
   * queues and TestQueueSet names a set of queues.
   */
  @BindingAnnotation @Retention(RetentionPolicy.RUNTIME) @interface TestQueue {}
  @BindingAnnotation @Retention(RetentionPolicy.RUNTIME) @interface OtherQueue {}
  @BindingAnnotation @Retention(RetentionPolicy.RUNTIME) @interface SetMemberQueue {}
  @BindingAnnotation @Retention(RetentionPolicy.RUNTIME) @interface TestQueueSet {}

  private static final OperationType SUCCEED = new OperationType("SUCCEED");
  private static final OperationType RETURN_ERROR = new OperationType("RETURN_ERROR");
  private static final OperationType THROW = new OperationType("THROW");
  private static final OperationType ON_OTHER_QUEUE = new OperationType("ON_OTHER_QUEUE");
  private static final OperationType ON_SET_MEMBER_QUEUE = new OperationType("ON_SET_MEMBER");

  private static final OperationResult SUCCESS = OperationResult.forSuccess();
  /**
   * The handler returns this for RETURN_ERROR; it carries ErrorCode.OTHER and the message "no".
   */
  private static final OperationResult ERROR = OperationResult.forError(ErrorCode.OTHER, "no");
  /**
   * One shared instance, so assertSame can check that the failure's cause is this very exception.
   */
  private static final RuntimeException THROWN = new IllegalStateException("thrown");

  /** The thread each operation type's handler ran on. */
  private final Map<OperationType, Thread> mHandlerThreads =
      new ConcurrentHashMap<OperationType, Thread>();

  /**
   * Runs on the queues' threads while the test thread reads the map, hence the ConcurrentHashMap.
   */
  private final BlueServiceHandler mHandler = params -> {
    OperationType type = params.getType();
    // The thread is recorded before branching, so failing types are recorded too.
    mHandlerThreads.put(type, Thread.currentThread());
    if (type.equals(RETURN_ERROR)) {
      return ERROR;
    } else if (type.equals(THROW)) {
      throw THROWN;
    }
    return SUCCESS;
  };

  /**
   * Joins a queue the way the program's modules do (IdleExecutorModule, LaunchablesModule): it
   * requires BlueServiceModule, binds a handler under the queue's annotation and registers its
   * operations when the injector is built.
   */
  private class TestQueueModule extends AbstractModule {
    @Override
    protected void configure() {
      require(BlueServiceModule.class);
      // The same handler serves all three queues, so any difference in threads comes from the
      // queue an operation was registered on.
      bind(BlueServiceHandler.class).annotatedWith(TestQueue.class).toInstance(mHandler);
      bind(BlueServiceHandler.class).annotatedWith(OtherQueue.class).toInstance(mHandler);
      bind(BlueServiceHandler.class).annotatedWith(SetMemberQueue.class).toInstance(mHandler);
    }

    @Override
    public void onInitialized(FbInjector injector) {
      // Registration runs once the injector is built, taking the registry from that injector.
      BlueServiceRegistry registry = injector.getInstance(BlueServiceRegistry.class);
      for (OperationType type : List.of(SUCCEED, RETURN_ERROR, THROW)) {
        registry.registerOperation(type, TestQueue.class);
      }
      registry.registerOperation(ON_OTHER_QUEUE, OtherQueue.class);
      registry.registerOperation(ON_SET_MEMBER_QUEUE, SetMemberQueue.class);
      // TestQueue and SetMemberQueue join TestQueueSet. OtherQueue joins no set.
      registry.registerQueueToQueueSet(TestQueue.class, TestQueueSet.class);
      registry.registerQueueToQueueSet(SetMemberQueue.class, TestQueueSet.class);
    }
  }

  private BlueServiceOperationFactory mOperationFactory;

  @Before
  public void buildInjector() {
    // A fresh injector per test, containing only TestQueueModule.
    FbInjector injector = new FbInjectorImpl(
        RuntimeEnvironment.getApplication(), List.of(new TestQueueModule()));
    mOperationFactory = injector.getInstance(BlueServiceOperationFactory.class);
  }

  private OperationResult run(OperationType type) throws Exception {
    // The operation gets an empty Bundle as its parameters. If the future does not finish within 5
    // seconds, get throws TimeoutException, which propagates and fails the test.
    return mOperationFactory.newInstance(type, new Bundle()).start().get(5, SECONDS);
  }

  /**
   * Expects the future to fail with an ExecutionException whose cause is a ServiceException, and
   * returns that cause. A successful run fails the test with the type's name.
   */
  private ServiceException failure(OperationType type) throws Exception {
    try {
      run(type);
    } catch (ExecutionException e) {
      assertTrue(e.getCause() instanceof ServiceException);
      return (ServiceException) e.getCause();
    }
    fail(type + " succeeded");
    // fail always throws; the return exists only because the method must return a value on this
    // path.
    return null;
  }

  @Test
  public void aRegisteredOperationRunsItsHandlerOffTheUiThreadAndAnUnregisteredOneFails()
      throws Exception {
    assertSame(SUCCESS, run(SUCCEED));
    // The handler's recorded thread is not the main looper's thread.
    assertNotSame(Looper.getMainLooper().getThread(), mHandlerThreads.get(SUCCEED));

    // A type never registered fails with ErrorCode.OTHER rather than reaching the handler.
    ServiceException unregistered = failure(new OperationType("UNREGISTERED"));
    assertEquals(ErrorCode.OTHER, unregistered.getErrorCode());
  }

  @Test
  public void handlerFailuresFailTheFutureWithAServiceException() throws Exception {
    // An error result returned by the handler comes back as the exception's result, and a thrown
    // exception comes back as its cause.
    assertSame(ERROR, failure(RETURN_ERROR).getResult());
    assertSame(THROWN, failure(THROW).getCause());
  }

  @Test
  public void queuesOfOneSetShareAThreadAndOtherQueuesHaveTheirOwn() throws Exception {
    run(SUCCEED);
    run(ON_SET_MEMBER_QUEUE);
    run(ON_OTHER_QUEUE);
    // SUCCEED runs on TestQueue and ON_SET_MEMBER_QUEUE on SetMemberQueue, both in TestQueueSet,
    // so they run on the same thread. OtherQueue is in no set and runs on another.
    assertSame(mHandlerThreads.get(SUCCEED), mHandlerThreads.get(ON_SET_MEMBER_QUEUE));
    assertNotEquals(mHandlerThreads.get(SUCCEED), mHandlerThreads.get(ON_OTHER_QUEUE));
  }
}
