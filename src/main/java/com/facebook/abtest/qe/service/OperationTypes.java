package com.facebook.abtest.qe.service;

import com.facebook.fbservice.service.OperationType;

/**
 * The operations of the quick-experiment queue.
 */
public class OperationTypes {
  /** Fetches the logged-in user's experiments and, with full sync, their meta info. */
  public static final OperationType SYNC_QE = new OperationType("sync_qe");

  /** Sends one experiment exposure, given as QuickExperimentLoggingParams. */
  public static final OperationType LOG_TO_QE = new OperationType("log_to_qe");
}
