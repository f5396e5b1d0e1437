package com.facebook.config.background;

import com.facebook.auth.component.LoginComponent;
import com.facebook.http.protocol.BatchComponent;

/**
 * Uses one BatchComponent for both periodic refresh and login; both entry points are final so they
 * cannot diverge.
 */
public abstract class AbstractConfigurationAndLoginComponent
    implements LoginComponent, ConfigurationComponent {

  @Override
  public final BatchComponent getBatchComponentForPeriodicUpdate() throws Exception {
    return getBatchComponent();
  }

  @Override
  public final BatchComponent getBatchComponentForLogin() {
    return getBatchComponent();
  }

  /**
   * @return a BatchComponent that is used both for periodic configuration updates and for login.
   */
  public abstract BatchComponent getBatchComponent();
}
