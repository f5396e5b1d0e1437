package com.facebook.statemachine;

/**
 * Told of each transition a StateMachine makes.
 */
public interface StateMachineListener {
  void onTransition(State from, StateEvent event, State to);
}
