package com.facebook.fbservice.service;

/**
 * A handler made of a filter and the handler it passes operations on to.
 */
public class FilterChainLink implements BlueServiceHandler {
  private final Filter mFilter;
  private final BlueServiceHandler mNext;

  public FilterChainLink(Filter filter, BlueServiceHandler next) {
    mFilter = filter;
    mNext = next;
  }

  @Override
  public OperationResult handleOperation(OperationParams params) throws Exception {
    return mFilter.handleOperation(params, mNext);
  }
}
