package com.facebook.auth.event;

/**
 * Posted on the AuthEventBus when a user becomes logged in.
 */
public class AuthLoggedInEvent {
}
