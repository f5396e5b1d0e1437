package com.facebook.common.util;

import android.net.Uri;

import java.util.Locale;

/**
 * Tells Facebook's own URIs from others.
 */
public class FacebookUriUtil {
  private static final String FACEBOOK_DOMAIN = "facebook.com";
  private static final String LINKSHIM_PATH = "/l.php";

  private FacebookUriUtil() {
  }

  /**
   * True for the app's deep links (scheme fb) and for http or https URLs on facebook.com or one of
   * its subdomains.
   */
  public static boolean isFacebookUrl(Uri uri) {
    String scheme = uri.getScheme();
    if (scheme == null) {
      return false;
    }
    scheme = scheme.toLowerCase(Locale.US);
    if (scheme.equals("fb")) {
      return true;
    }
    if (!scheme.equals("http") && !scheme.equals("https")) {
      return false;
    }
    String host = uri.getHost();
    if (host == null) {
      return false;
    }
    host = host.toLowerCase(Locale.US);
    return host.equals(FACEBOOK_DOMAIN) || host.endsWith("." + FACEBOOK_DOMAIN);
  }

  /**
   * True for a Facebook URL that only redirects to an outside link (the link shim, /l.php).
   */
  public static boolean isLinkshimUrl(Uri uri) {
    return isFacebookUrl(uri) && LINKSHIM_PATH.equals(uri.getPath());
  }
}
