/*
 * Serves the configuration-fetch background operation. handleOperation accepts only
 * FETCH_CONFIGURATION. For that type it asks every bound ConfigurationComponent for its
 * periodic-update batch component. The non-null results are collected into one list and run
 * together through the injected BatchComponentRunner, so all configuration requests go out in a
 * single batch.
 */
package com.facebook.config.background;

import com.facebook.fbservice.service.BlueServiceHandler;
import com.facebook.fbservice.service.OperationParams;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.fbservice.service.OperationType;
import com.facebook.http.protocol.BatchComponent;
import com.facebook.http.protocol.BatchComponentRunner;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * The background operation that handles all configuration-related updates.  These methods are
 * usually fired from the {@link ConfigurationBackgroundTask}.
 */
public class ConfigBackgroundServiceHandler implements BlueServiceHandler {
  private final BatchComponentRunner mBatchComponentRunner;
  private final Set<ConfigurationComponent> mConfigurationComponents;

  @Inject
  public ConfigBackgroundServiceHandler(
      BatchComponentRunner batchRunner,
      Set<ConfigurationComponent> configurationComponents) {
    this.mBatchComponentRunner = batchRunner;
    this.mConfigurationComponents = configurationComponents;
  }

  @Override
  public OperationResult handleOperation(OperationParams params) throws Exception {
    final OperationType opType = params.getType();
    if (opType.equals(ConfigBackgroundOperationTypes.FETCH_CONFIGURATION)) {
      return handleFetchConfiguration(params);
    } else {
      throw new IllegalArgumentException("Unhandled operation type: " + opType);
    }
  }

  private OperationResult handleFetchConfiguration(OperationParams params) throws Exception {
    List<BatchComponent> batchComponents = Lists.newArrayList();

    for (ConfigurationComponent component : mConfigurationComponents) {
      BatchComponent bc = component.getBatchComponentForPeriodicUpdate();
      // A component with nothing to fetch returns null and is left out. If every component does
      // so, the runner still receives an empty list.
      if (bc != null) {
        batchComponents.add(bc);
      }
    }
    mBatchComponentRunner.run("handleFetchConfiguration", batchComponents);

    // Success is reported only once run returns. An exception thrown by a component or by the
    // runner propagates out of handleOperation instead.
    return OperationResult.forSuccess();
  }
}
