package com.facebook.auth.event;

/**
 * Posted on the AuthEventBus when the logged-in user is gone.
 */
public class AuthLoggedOutEvent {
}
