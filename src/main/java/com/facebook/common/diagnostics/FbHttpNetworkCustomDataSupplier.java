package com.facebook.common.diagnostics;

/**
 * Interface for client input into Beam extra information dumps.
 */
public interface FbHttpNetworkCustomDataSupplier {
  /**
   * Return the log type to appear on the dashboard.
   *
   * <p/>This is used only for display. This app object should have access to it anyway.
   *
   * @return A string representing the log type.
   */
  String getLogType();

  /**
   * During a Beam logs dump, this method will be called so the custom data
   * can be extracted.
   *
   * @return the custom data as a string.
   */
  String dump();
}
