package com.facebook.common.uri;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.common.util.FacebookUriUtil;
import com.facebook.content.SecureContextHelper;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handles URIs using the bound UriIntentMapper.
 */
@Singleton
public class FbUriIntentHandler {

  private final UriIntentMapper mUriIntentMapper;
  private final Set<UriIntentListener> mUriIntentListeners;
  private final SecureContextHelper mSecureContextHelper;

  @Inject
  public FbUriIntentHandler(
      UriIntentMapper uriIntentMapper,
      Set<UriIntentListener> uriIntentListeners,
      SecureContextHelper secureContextHelper) {
    mUriIntentMapper = uriIntentMapper;
    mUriIntentListeners = uriIntentListeners;
    mSecureContextHelper = secureContextHelper;
  }

  /**
   * Try to handle passed in URI.  Returns true if method is able to handle the URI.  No
   * indication is given at to whether any particular component in the pipeline successfully
   * parses the provided URI.
   *
   * @param context Activity context
   * @param uri     Facebook deeplink URI.
   * @return true if URI was successfully mapped to an Intent, false otherwise.
   */
  public boolean handleUri(Context context, String uri) {
    // The full overload accepts null extras and null logging parameters.
    return handleUri(context, uri, null, null);
  }

  /**
   * As handleUri(Context context, String uri) but allows additional Bundle extras to be passed
   * along
   * as part of the Intent.
   *
   * @param context Activity context
   * @param uri     Facebook deeplink URI.
   * @param extras  Additional extras to provide when starting the Activity mapped by the passed in
   *                URI.
   * @return true if URI was successfully mapped to an Intent, false otherwise.
   */
  public boolean handleUri(Context context, String uri, Bundle extras) {
    return handleUri(context, uri, extras, null);
  }

  /**
   * As handleUri(Context context, String uri, Bundle extras) but allows additional logging
   * parameters to be passed along.
   */
  public boolean handleUri(
      Context context,
      String uri,
      Bundle extras,
      Map<String, Object> extraLoggingParameters) {
    // A null Intent means no mapping applied. Nothing is launched, listeners are not called, and
    // false is returned.
    Intent intent = mUriIntentMapper.getIntentForUri(context, uri);
    if (intent != null) {
      if (extras != null) {
        // Caller extras are added after the builder's extras, so a key present in both takes the
        // caller's value.
        intent.putExtras(extras);
      }

      // Listeners run before the launch and see the final Intent including caller extras.
      // extraLoggingParameters may be null here.
      for (UriIntentListener uriIntentListener : mUriIntentListeners) {
        uriIntentListener.onIntentLaunched(context, intent, extraLoggingParameters);
      }

      Uri preparedUri = Uri.parse(uri);
      // Internal facebook links are launched through the internal Activity launching path
      if (FacebookUriUtil.isFacebookUrl(preparedUri) && !FacebookUriUtil.isLinkshimUrl(
          preparedUri)) {
        // Only Facebook URLs that are not linkshim URLs take this path. Every other URI goes
        // through startExternalActivity.
        mSecureContextHelper.startInternalActivity(intent, context);
      } else {
        mSecureContextHelper.startExternalActivity(intent, context);
      }
      // True means an Intent was built and started, not that its target accepted the URI.
      return true;
    }

    return false;
  }
}
