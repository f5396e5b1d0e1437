package com.facebook.auth.event;

import com.google.common.eventbus.EventBus;

/**
 * The bus on which the login state's changes are posted (AuthLoggedInEvent, AuthLoggedOutEvent).
 */
public class AuthEventBus extends EventBus {
}
