/*
 * Builds a NumberTruncationUtil from the injector's Context, on which its constructor registers a
 * locale-change receiver.
 */
package com.facebook.common.numbers;

import android.content.Context;

import com.facebook.inject.AbstractProvider;

public final class NumberTruncationUtilAutoProvider extends AbstractProvider<NumberTruncationUtil> {
  @Override
  public NumberTruncationUtil get() {
    return new NumberTruncationUtil(getInstance(Context.class));
  }
}
