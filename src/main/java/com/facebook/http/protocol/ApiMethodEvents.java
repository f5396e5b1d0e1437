package com.facebook.http.protocol;

import javax.annotation.Nullable;

/**
 * Told when an API method's reply has arrived.
 */
public interface ApiMethodEvents<PARAMS> {
  void onCompleted(@Nullable PARAMS params);
}
