package com.facebook.auth.protocol;

/**
 * The outcome of a completed login, handed to each
 * {@link com.facebook.auth.component.AuthComponent}.
 */
public class AuthenticationResult {
}
