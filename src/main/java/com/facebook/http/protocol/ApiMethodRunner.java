package com.facebook.http.protocol;

import javax.annotation.Nullable;

/**
 * Runs API methods against the server.
 */
public interface ApiMethodRunner {

  /**
   * API methods sent together in one request. Once the batch has run, each method's result is read
   * by its operation's name.
   */
  interface Batch {
    /**
     * Each type has its own controller in {@link BatchControllerRegistry}.
     */
    enum Type {
      NORMAL,
      STREAMING,
    }

    void addOperation(BatchOperation<?, ?> operation);

    /**
     * Sends the operations added so far. An operation that fails fails the run, unless it failed
     * with an {@link ApiException} and says that this does not fail the batch.
     *
     * @param name the request's name, for logs
     */
    void run(String name) throws Exception;

    void run(String name, @Nullable ApiMethodRunnerParams params) throws Exception;

    /**
     * The result of the named operation, or null if it has none.
     */
    @Nullable
    Object getResult(String operationName);
  }
}
