package com.facebook.statemachine;

import com.facebook.debug.log.BLog;

/**
 * Logs each transition of a StateMachine at debug level under the given tag.
 */
public class DebugStateMachineListener implements StateMachineListener {
  private final String mTag;

  public DebugStateMachineListener(String tag) {
    mTag = tag;
  }

  @Override
  public void onTransition(State from, StateEvent event, State to) {
    BLog.d(mTag, "%s --%s--> %s", from, event, to);
  }
}
