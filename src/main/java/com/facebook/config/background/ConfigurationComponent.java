package com.facebook.config.background;

import com.facebook.http.protocol.BatchComponent;

/**
 * Bind a {@link ConfigurationComponent} in your library to have it regularly fetch
 * configuration that might be stale.  A null {@link BatchComponent} means nothing to fetch.
 */
public interface ConfigurationComponent {
  /**
   * Any exception thrown here fails the whole fetch, not only this component.
   */
  public BatchComponent getBatchComponentForPeriodicUpdate() throws Exception;
}
