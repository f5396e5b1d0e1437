package com.facebook.statemachine;

/**
 * An event sent to a StateMachine. Events are told apart by identity; the name is for logs.
 */
public class StateEvent {
  private final String mName;

  public StateEvent(String name) {
    mName = name;
  }

  public String getName() {
    return mName;
  }

  @Override
  public String toString() {
    return mName;
  }
}
