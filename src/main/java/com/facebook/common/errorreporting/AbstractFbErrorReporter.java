/*
 * Routes every String- and Throwable-based soft report overload into the single
 * softReport(SoftError) overload, which is not defined here and is left to the concrete reporter,
 * by building a SoftError from the arguments.
 */
package com.facebook.common.errorreporting;

/**
 * Helper class with some defaults that implementations of {@link FbErrorReporter}
 * might choose to take advantage of.
 */
public abstract class AbstractFbErrorReporter implements FbErrorReporter {
  @Override
  public void softReport(String category, String message) {
    softReport(SoftError.newError(category, message));
  }

  @Override
  public void softReport(String category, String message, Throwable throwable) {
    softReport(SoftError.newBuilder(category, message).setCause(throwable).build());
  }

  @Override
  public void softReport(String category, Throwable throwable) {
    // The throwable's own message becomes the report message, and the throwable itself is kept as
    // the cause.
    softReport(category, throwable.getMessage(), throwable);
  }

  @Override
  public void softReportFailHarder(String category, String message) {
    // Same as the two-argument softReport, except that the built SoftError carries the fail-harder
    // flag.
    softReport(SoftError.newBuilder(category, message).setFailHarder(true).build());
  }

  @Override
  public void softReportFailHarder(
      String category, String message, Throwable throwable) {
    softReport(SoftError.newBuilder(category, message).setFailHarder(true).setCause(throwable)
        .build());
  }

  @Override
  public void softReportFailHarder(String category, Throwable throwable) {
    // Delegates to the three-argument overload, which sets both the fail-harder flag and the
    // cause.
    softReportFailHarder(category, throwable.getMessage(), throwable);
  }
}
