package com.facebook.common.uri;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * UriFlaggedIntentBuilder constructs an Intent by invoking an underlying
 * IUriTemplateIntentBuilder, and then applies the given Intent flags to the resulting Intent.
 */
public class UriFlaggedIntentBuilder implements UriIntentBuilder.IUriTemplateIntentBuilder {

  private final UriIntentBuilder.IUriTemplateIntentBuilder mBuilder;
  private final int mIntentFlags;

  public UriFlaggedIntentBuilder(UriIntentBuilder.IUriTemplateIntentBuilder builder,
      int intentFlags) {
    mBuilder = builder;
    mIntentFlags = intentFlags;
  }

  @Override
  public Intent buildIntent(Context context, Bundle params) {
    Intent intent = mBuilder.buildIntent(context, params);
    // Flags are OR-ed onto those the wrapped builder already set. A null Intent from the wrapped
    // builder makes this throw NullPointerException.
    intent.addFlags(mIntentFlags);
    return intent;
  }
}
