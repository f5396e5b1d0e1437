/*
 * Builds a MethodBatcherImpl for the injection framework by resolving its constructor arguments
 * from the injector. Arguments fetched with getProvider are handed over as providers, so the
 * batcher reads the current value each time it asks. Those fetched with getInstance are resolved
 * once, when this provider runs.
 */
package com.facebook.http.protocol;

import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.config.server.IsRedirectToSandboxEnabled;
import com.facebook.http.annotations.BootstrapPlatformAppHttpConfig;
import com.facebook.http.annotations.IsPhpProfilingEnabled;
import com.facebook.http.annotations.IsTeakProfilingEnabled;
import com.facebook.http.annotations.IsWirehogProfilingEnabled;
import com.facebook.http.annotations.ProductionPlatformAppHttpConfig;
import com.facebook.http.common.FbHttpRequestProcessor;
import com.facebook.http.config.PlatformAppHttpConfig;
import com.facebook.inject.AbstractProvider;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class MethodBatcherImplAutoProvider extends AbstractProvider<MethodBatcherImpl> {
  @Override
  public MethodBatcherImpl get() {
    // The argument order must match MethodBatcherImpl's constructor. Three PlatformAppHttpConfig
    // values are told apart only by binding annotation: an unannotated provider, a production
    // instance and a bootstrap instance. The four Boolean flags are likewise separated only by
    // their annotations.
    return new MethodBatcherImpl(
        getProvider(PlatformAppHttpConfig.class),
        getInstance(PlatformAppHttpConfig.class, ProductionPlatformAppHttpConfig.class),
        getInstance(PlatformAppHttpConfig.class, BootstrapPlatformAppHttpConfig.class),
        getInstance(FbHttpRequestProcessor.class),
        getProvider(String.class, LoggedInUserId.class),
        getProvider(ViewerContext.class),
        getProvider(Boolean.class, IsPhpProfilingEnabled.class),
        getProvider(Boolean.class, IsTeakProfilingEnabled.class),
        getProvider(Boolean.class, IsWirehogProfilingEnabled.class),
        getProvider(Boolean.class, IsRedirectToSandboxEnabled.class),
        getInstance(SingleMethodRunnerImpl.class),
        getInstance(JsonFactory.class),
        getInstance(ObjectMapper.class),
        getInstance(ApiResponseChecker.class),
        getInstance(ApiRequestUtils.class),
        getInstance(BatchControllerRegistry.class));
  }
}
