/*
 * Builds an ImageMediaDownloader by taking each constructor dependency from the injector. The
 * Context comes from the application-level injector. The TriState qualified by
 * MediaFailFastRetries is passed as a provider rather than as a resolved value.
 */
package com.facebook.ui.images.fetch;

import android.content.Context;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.throttling.TimeWindowThrottlingPolicy;
import com.facebook.analytics.webrequest.WebRequestCounters;
import com.facebook.common.util.TriState;
import com.facebook.http.common.FbHttpRequestProcessor;
import com.facebook.inject.AbstractProvider;
import com.facebook.ui.media.fetch.annotations.MediaFailFastRetries;

public final class ImageMediaDownloaderAutoProvider extends AbstractProvider<ImageMediaDownloader> {
  @Override
  public ImageMediaDownloader get() {
    // Argument order must match the ImageMediaDownloader constructor.
    return new ImageMediaDownloader(
        getApplicationInjector().getInstance(Context.class),
        getInstance(FbHttpRequestProcessor.class),
        getInstance(WebRequestCounters.class),
        getInstance(AnalyticsLogger.class),
        getInstance(TimeWindowThrottlingPolicy.class),
        getProvider(TriState.class, MediaFailFastRetries.class));
  }
}
