package com.facebook.analytics.useractions.utils;

/**
 * The kinds of user action that are logged; each is logged as an event of its own name.
 */
public enum UserActionType {
  SESSION_STARTED,
  BUTTON_CLICK,
}
