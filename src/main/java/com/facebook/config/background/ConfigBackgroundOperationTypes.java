package com.facebook.config.background;

import com.facebook.fbservice.service.OperationType;

/**
 * ConfigBackgroundServiceHandler accepts only FETCH_CONFIGURATION; other types throw.
 */
public class ConfigBackgroundOperationTypes {
  /**
   * Fetch the configurations of all bound {@link ConfigurationComponent}s.
   */
  public static final OperationType FETCH_CONFIGURATION =
      new OperationType("configuration");

}
