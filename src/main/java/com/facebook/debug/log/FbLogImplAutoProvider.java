/*
 * Builds FbLogImpl from injector bindings: the String qualified by AppLoggingPrefix, the
 * FbLogWriter multibinding set, the error reporter and ProcessUtil.
 */
package com.facebook.debug.log;

import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.process.ProcessUtil;
import com.facebook.inject.AbstractProvider;

public final class FbLogImplAutoProvider extends AbstractProvider<FbLogImpl> {
  @Override
  public FbLogImpl get() {
    return new FbLogImpl(
        getInstance(String.class, AppLoggingPrefix.class),
        getSet(FbLogWriter.class),
        getInstance(FbErrorReporter.class),
        getInstance(ProcessUtil.class));
  }
}
