package com.facebook.fbservice.ops;

import com.facebook.fbservice.service.OperationResult;
import com.facebook.fbservice.service.ServiceException;
import com.google.common.util.concurrent.FutureCallback;

/**
 * A callback on an operation's future: its result, or its failure as a ServiceException (a
 * failure of another kind, such as a cancellation, is wrapped in one).
 */
public abstract class OperationResultFutureCallback implements FutureCallback<OperationResult> {

  @Override
  public final void onSuccess(OperationResult result) {
    onSuccessfulResult(result);
  }

  @Override
  public final void onFailure(Throwable t) {
    onServiceException(
        t instanceof ServiceException ? (ServiceException) t : ServiceException.forException(t));
  }

  protected abstract void onSuccessfulResult(OperationResult result);

  protected abstract void onServiceException(ServiceException e);
}
