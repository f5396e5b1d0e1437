/*
 * Builds the API methods helper around the injector's Jackson ObjectMapper, which the helper uses
 * to write the experiments array parameter.
 */
package com.facebook.abtest.qe.protocol.sync;

import com.facebook.inject.AbstractProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class QuickExperimentApiMethodsHelperAutoProvider
    extends AbstractProvider<QuickExperimentApiMethodsHelper> {
  @Override
  public QuickExperimentApiMethodsHelper get() {
    return new QuickExperimentApiMethodsHelper(getInstance(ObjectMapper.class));
  }
}
