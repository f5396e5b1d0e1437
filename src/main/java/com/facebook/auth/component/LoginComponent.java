package com.facebook.auth.component;

import com.facebook.http.protocol.BatchComponent;

/**
 * A part of the app that fetches what it needs in the batch that a login runs. Modules add their
 * components to the LoginComponent multibinding.
 */
public interface LoginComponent {
  BatchComponent getBatchComponentForLogin();
}
