package com.facebook.statemachine;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * A state of a StateMachine, with the transitions that leave it. A sub-state takes its parent's
 * transitions for the events that it neither maps itself nor blocks.
 */
public class State {
  private final String mName;
  @Nullable private final State mParent;
  private final Map<StateEvent, State> mTransitions = Maps.newHashMap();
  private final Set<StateEvent> mBlockedEvents = Sets.newHashSet();

  public State(String name) {
    this(name, null);
  }

  private State(String name, @Nullable State parent) {
    mName = name;
    mParent = parent;
  }

  public State createSubState(String name) {
    return new State(name, this);
  }

  /**
   * Maps the event to the target; mapping the same event again replaces the earlier target.
   */
  public void addTransition(StateEvent event, State target) {
    mTransitions.put(event, target);
  }

  /**
   * Keeps this state, and its sub-states, from taking the parent's transition for the event.
   */
  public void blockEvent(StateEvent event) {
    mBlockedEvents.add(event);
  }

  /**
   * @return the state the event leads to from here, or null if it leads nowhere
   */
  @Nullable
  State getTarget(StateEvent event) {
    State target = mTransitions.get(event);
    if (target != null || mBlockedEvents.contains(event) || mParent == null) {
      return target;
    }
    return mParent.getTarget(event);
  }

  public String getName() {
    return mName;
  }

  @Override
  public String toString() {
    return mName;
  }
}
