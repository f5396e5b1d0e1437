/*
 * Wraps a user action as an analytics event named by its action type, optionally adding a
 * "view_path" parameter.
 */
package com.facebook.analytics.useractions.utils;

import com.facebook.analytics.HoneyClientEvent;

public class UserActionEvent extends HoneyClientEvent {

  public UserActionEvent(UserActionType actionType) {
    super(actionType.toString());
  }

  public UserActionEvent(UserActionType actionType, String path) {
    this(actionType);
    addParameter("view_path", path);
  }
}
