package com.facebook.fbservice.service;

/**
 * Runs the operations of a service queue; it is bound under the queue's annotation and called on
 * the queue's thread.
 */
public interface BlueServiceHandler {

  /**
   * A handler in front of another: it sees each operation first and decides whether to pass it
   * on.
   */
  interface Filter {
    OperationResult handleOperation(OperationParams params, BlueServiceHandler next)
        throws Exception;
  }

  /**
   * @return the result; an error result or a thrown exception fails the operation
   */
  OperationResult handleOperation(OperationParams params) throws Exception;
}
