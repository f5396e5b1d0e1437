/*
 * Injection provider that builds a new DashStateMachineManager, with fresh machines, on each get()
 * call.
 */
package com.facebook.dash.statemachine;

import com.facebook.inject.AbstractProvider;

public final class DashStateMachineManagerAutoProvider extends AbstractProvider<DashStateMachineManager> {
  @Override
  public DashStateMachineManager get() {
    return new DashStateMachineManager();
  }
}
