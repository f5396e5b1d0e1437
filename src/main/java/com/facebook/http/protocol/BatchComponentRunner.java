package com.facebook.http.protocol;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class runs one or more BatchComponents in a batch and bridges the
 * the MethodBatcher and BatchOperations interface with the BatchComponent.
 */
@Singleton
public class BatchComponentRunner {
  /**
   * Every run call gets a fresh batch from this batcher.
   */
  private final MethodBatcher mMethodBatcher;

  @Inject
  public BatchComponentRunner(MethodBatcher methodBatcher) {
    mMethodBatcher = methodBatcher;
  }

  /**
   * Runs the given components in a single batch.
   * @param componentName name passed to the batch run
   * @param component components to run
   * @throws Exception
   */
  public void run(String componentName, List<BatchComponent> component) throws Exception {
    run(componentName, component,  null);
  }

  /**
   * Runs the given components in a single batch.
   * @param componentName name passed to the batch run
   * @param component components to run
   * @param runnerParams nullable
   * @throws Exception
   */
  public void run(String componentName, List<BatchComponent> component,
    @Nullable ApiMethodRunnerParams runnerParams)
    throws Exception {
    // All operations from all components go into this one batch and run in a single call.
    ApiMethodRunner.Batch batch = mMethodBatcher.newBatch();
    Map<BatchComponent, List<BatchOperation>> componentToOpMap =
      Maps.newHashMap();
    for (BatchComponent batchComponent : component) {
      List<BatchOperation> batchOperations = batchComponent.getOperations();
      // Keyed by component. A component listed twice has its operations added to the batch twice,
      // but it appears only once here.
      componentToOpMap.put(batchComponent, batchOperations);
      for (BatchOperation operation : batchOperations) {
        batch.addOperation(operation);
      }
    }
    // Results are handed out only after the whole batch has run.
    batch.run(componentName, runnerParams);
    // This is HashMap iteration, so components receive results in no fixed order, not in list
    // order.
    for (Map.Entry<BatchComponent, List<BatchOperation>> componentOp :
      componentToOpMap.entrySet()) {
      BatchComponent batchComponent = componentOp.getKey();
      Map<String, Object> operationToResultData = Maps.newHashMap();
      for (BatchOperation batchOp : componentOp.getValue()) {
        String name = batchOp.getName();
        // Each component sees only the results of its own operations, keyed by operation name.
        operationToResultData.put(name, batch.getResult(name));
      }
      batchComponent.onOperationResult(operationToResultData);
    }
  }
}
