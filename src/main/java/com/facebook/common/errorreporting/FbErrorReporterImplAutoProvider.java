/*
 * Builds a new FbErrorReporterImpl from dependencies looked up through the injector, each chosen
 * by its type together with a binding annotation.
 */
package com.facebook.common.errorreporting;

import com.facebook.auth.annotations.IsMeUserAnEmployee;
import com.facebook.base.IsBetaBuild;
import com.facebook.common.random.InsecureRandom;
import com.facebook.common.util.TriState;
import com.facebook.inject.AbstractProvider;

import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * AutoProvider for {@link FbErrorReporterImpl}.
 */
public final class FbErrorReporterImplAutoProvider
    extends AbstractProvider<FbErrorReporterImpl> {
  @Override
  public FbErrorReporterImpl get() {
    // The employee and beta-build flags are passed as providers rather than values, so the
    // reporter can read them later, while the executor and the random source are resolved once,
    // when get() runs.
    return new FbErrorReporterImpl(
        getProvider(TriState.class, IsMeUserAnEmployee.class),
        getProvider(Boolean.class, IsBetaBuild.class),
        getInstance(ExecutorService.class, ErrorReportingSingleThreadExecutor.class),
        getInstance(Random.class, InsecureRandom.class));
  }
}
