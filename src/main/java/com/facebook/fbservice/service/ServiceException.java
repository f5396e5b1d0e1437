package com.facebook.fbservice.service;

/**
 * The failure of a service operation: the error result it ended with, and, when its handler
 * threw, what was thrown as the cause.
 */
public class ServiceException extends Exception {
  private final OperationResult mResult;

  public ServiceException(OperationResult result) {
    super(result.getErrorCode() + ": " + result.getErrorDescription());
    mResult = result;
  }

  private ServiceException(OperationResult result, Throwable cause) {
    super(result.getErrorCode() + ": " + result.getErrorDescription(), cause);
    mResult = result;
  }

  /**
   * The failure of an operation whose handler threw t.
   */
  public static ServiceException forException(Throwable t) {
    return new ServiceException(OperationResult.forError(ErrorCode.OTHER, t.toString()), t);
  }

  public OperationResult getResult() {
    return mResult;
  }

  public ErrorCode getErrorCode() {
    return mResult.getErrorCode();
  }
}
