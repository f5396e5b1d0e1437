/*
 * Default ConfigurationComponent that contributes nothing to periodic updates, because the handler
 * skips null batch components.
 */
package com.facebook.config.background;

import com.facebook.http.protocol.BatchComponent;

public class AbstractConfigurationComponent implements ConfigurationComponent {

  @Override
  public BatchComponent getBatchComponentForPeriodicUpdate() throws Exception {
    return null;
  }
}
