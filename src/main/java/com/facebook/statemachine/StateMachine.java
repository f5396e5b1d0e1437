package com.facebook.statemachine;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Holds the current State and moves it on the events sent to it. An event that leads nowhere from
 * the current state is ignored.
 */
@NotThreadSafe
public class StateMachine {
  private final List<StateMachineListener> mListeners = Lists.newArrayList();
  private State mCurrentState;

  public void setInitialState(State state) {
    mCurrentState = Preconditions.checkNotNull(state);
  }

  public State getCurrentState() {
    return mCurrentState;
  }

  /**
   * @return whether the event moved the machine to another state
   */
  public boolean sendEvent(StateEvent event) {
    Preconditions.checkState(mCurrentState != null, "No initial state");
    State from = mCurrentState;
    State to = from.getTarget(event);
    if (to == null) {
      return false;
    }
    mCurrentState = to;
    for (StateMachineListener listener : Lists.newArrayList(mListeners)) {
      listener.onTransition(from, event, to);
    }
    return true;
  }

  public void addListener(StateMachineListener listener) {
    mListeners.add(Preconditions.checkNotNull(listener));
  }
}
