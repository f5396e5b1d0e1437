package com.facebook.http.protocol;

import java.util.List;
import java.util.Map;

/**
 * This interface represents a batch-able component to allow for easier
 * incorporation of batch requests into applications.
 *
 * Implementations are reponsible for 2 tasks:
 * - Define what methods need to be executed and their intra-workflow dependencies.
 * - Process the results of the methods.
 *
 * Intra-batch operation dependencies are specified using BatchOperations.
 * BatchOperation maps an ApiMethod, its parameters, and intra-workflow
 *   execution dependencies to a unique String name. This name can be used
 *   both to retrieve result data and to specify execution dependencies from
 *   operation to another.
 *
 * A BatchComponentRunner will use a Component by first calling getOperations()
 *   to retrieve a set of operations to execute inside a single batch request.
 * After executing the batch request, the runner will call onOperationResult().
 *   This call should be responsible for processing all the output of the
 *   batch request.
 */
public interface BatchComponent {

  /**
   * Returns a List of BatchOperations describing the API methods that must be
   * executed, the parameters that must be passed in, and the execution
   * dependencies between operations
   */
  List<BatchOperation> getOperations() throws Exception;

  /**
   * Called when the all operations in the batch complete.
   *
   * @param operationToResultData Map of name of the BatchOperation to result data.
   *   Result data is an object type specific to the ApiMethod implementation.
   */
  void onOperationResult(Map<String, Object> operationToResultData)
    throws Exception;
}
