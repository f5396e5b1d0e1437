package com.facebook.analytics.useractions;

import android.view.View;

/**
 * Stands in for a view's own event listener: install puts the proxy in front of the listener that
 * the view has, so the proxy sees the event, hands it on and records the user's action.
 */
public abstract class ProxyEventListener {

  /**
   * Wraps the view's listener with this proxy.
   */
  public abstract void install(View view);

  /**
   * Gives the view its own listener back.
   */
  public abstract void uninstall(View view);

  /**
   * Gives every view this proxy was installed on its own listener back.
   */
  public abstract void uninstallAll();
}
