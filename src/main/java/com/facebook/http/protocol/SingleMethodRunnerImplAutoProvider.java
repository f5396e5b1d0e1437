/*
 * Builds a new SingleMethodRunnerImpl on each get() from the injector's bindings. The config and
 * viewer context go in as providers, so the runner resolves them on each run. The processor, JSON
 * factory, mapper, checker and request utilities are fetched once, when get() runs.
 */
package com.facebook.http.protocol;

import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.http.common.FbHttpRequestProcessor;
import com.facebook.http.config.PlatformAppHttpConfig;
import com.facebook.inject.AbstractProvider;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class SingleMethodRunnerImplAutoProvider
    extends AbstractProvider<SingleMethodRunnerImpl> {
  @Override
  public SingleMethodRunnerImpl get() {
    return new SingleMethodRunnerImpl(
        getProvider(PlatformAppHttpConfig.class),
        getInstance(FbHttpRequestProcessor.class),
        getProvider(ViewerContext.class),
        getInstance(JsonFactory.class),
        getInstance(ObjectMapper.class),
        getInstance(ApiResponseChecker.class),
        getInstance(ApiRequestUtils.class));
  }
}
