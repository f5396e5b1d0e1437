package com.facebook.common.errorreporting;

import com.facebook.inject.AbstractModule;

/**
 * Binds {@link FbErrorReporter} to a singleton {@link FbErrorReporterImpl}.
 */
public class AcraErrorReportingModule extends AbstractModule {
  @Override
  protected void configure() {
    // asSingleton means every FbErrorReporter injection shares one FbErrorReporterImpl instance.
    bind(FbErrorReporter.class).toProvider(
      new FbErrorReporterImplAutoProvider()).asSingleton();
  }
}
