/*
 * Maps a URI string to an Intent, or null when unmapped.
 */
package com.facebook.common.uri;

import android.content.Context;
import android.content.Intent;

public interface UriIntentMapper {
  Intent getIntentForUri(Context context, String uri);
}
