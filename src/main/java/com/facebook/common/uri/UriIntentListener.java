/*
 * Callback given each Intent a handled URI maps to, before its Activity is started.
 */
package com.facebook.common.uri;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public interface UriIntentListener {
  public void onIntentLaunched(
      Context context,
      Intent intent,
      Map<String, Object> extraLoggingParameters);
}
