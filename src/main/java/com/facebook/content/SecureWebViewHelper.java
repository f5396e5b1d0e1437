package com.facebook.content;

import android.webkit.WebView;

/**
 * Loads pages into web views only from addresses that have been checked as safe.
 */
public class SecureWebViewHelper {
  public void loadURL(WebView webView, SafeOAuthUrl url) {
    webView.loadUrl(url.toString());
  }
}
