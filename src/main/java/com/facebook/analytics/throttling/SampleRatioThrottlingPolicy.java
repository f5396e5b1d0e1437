package com.facebook.analytics.throttling;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The policy that would let a sample of events through by ratio; nothing in this app samples
 * events by ratio, so it has no members yet.
 */
@Singleton
public class SampleRatioThrottlingPolicy {
  @Inject
  public SampleRatioThrottlingPolicy() {
  }
}
