/*
 * Shortens display counts into a mantissa plus a magnitude word, stepping by thousands in most
 * locales and by 10^4 in Chinese, Japanese and Korean. setupLocaleData derives the locale state
 * (default locale, DecimalFormat, step base, step size and cap); it runs at construction and again
 * whenever a locale-changed broadcast arrives, so calls use whatever the latest run set.
 * textifyByStyle finds the magnitude with getMultiplier and rounds the mantissa down in
 * textifyValue. It then wraps the mantissa in a long, plural-aware resource or a short one. The
 * short style falls back to the plain formatted number when the locale has no short form for that
 * magnitude.
 */
package com.facebook.common.numbers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.R;
import com.facebook.content.ActionReceiver;
import com.facebook.content.BroadcastReceiverLike;
import com.facebook.content.DynamicSecureBroadcastReceiver;
import com.google.common.collect.ImmutableSet;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class for applying common reductions to display numbers. By default, a precision of 1 digit
 * after the decimal point is used.
 */
@Singleton
public class NumberTruncationUtil {

  private static final int MAX_DIGITS_AFTER_DECIMAL = 1;
  /**
   * The fraction is shown only when the integer part is below this: 1,234 gives "1.2" but 12,345
   * gives "12".
   */
  private static final int FRACTION_TEXTIFICATION_LIMIT = 10;

  private final Context mContext;
  private Locale mCurrentLocale;
  private DecimalFormat mDecimalFormat;
  /**
   * Base of one magnitude step and also the threshold below which numbers are printed untruncated.
   */
  private int mMagnitudeMultiplier;
  private int mMagnitudeStepSize;
  /**
   * Highest exponent getMultiplier may return: 9 (billions) or 8 (hundred millions).
   */
  private int mMaxSupportedMultiplier;

  /**
   * Entries without a country match any country of that language; see isCurrentLocaleInSet.
   */
  private final Set<Locale> mCJK_Locale = ImmutableSet.of(
      new Locale("zh"),
      new Locale("ja"),
      new Locale("ko"));

  /**
   * Only English has a short thousand form; other languages fall back to the full number at
   * magnitude 3.
   */
  private final Set<Locale> mLocaleWithShortThousand = ImmutableSet.of(
      new Locale("en"));

  private final Set<Locale> mLocaleWithoutShortMillion = ImmutableSet.of(
      new Locale("pt", "PT"));

  private final Set<Locale> mLocaleWithoutShortBillion = ImmutableSet.of(
      new Locale("es", "ES"),
      new Locale("pt", "PT"));

  @Inject
  public NumberTruncationUtil(Context context) {
    mContext = context;
    // Must run before any formatting call, because the format and step fields are only assigned
    // here.
    setupLocaleData();

    ActionReceiver localeChangedReceiver =
        new ActionReceiver() {
          @Override
          public void onReceive(
              Context context,
              Intent intent,
              BroadcastReceiverLike broadcastReceiverLike) {
            setupLocaleData();
          }
        };

    DynamicSecureBroadcastReceiver broadcastReceiver = new DynamicSecureBroadcastReceiver(
        Intent.ACTION_LOCALE_CHANGED,
        localeChangedReceiver);

    // Each locale change re-runs setupLocaleData on this same instance.
    mContext.registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
  }

  private void setupLocaleData() {
    mCurrentLocale = Locale.getDefault();
    // A no-argument DecimalFormat takes its grouping and decimal symbols from the default locale,
    // so it is rebuilt with every locale refresh.
    mDecimalFormat = new DecimalFormat();

    if (!isCJKLocale()) {
      mMagnitudeMultiplier = 1000;
      mMagnitudeStepSize = 3;
      mMaxSupportedMultiplier = 9;
    } else {
      mMagnitudeMultiplier = 10000;
      mMagnitudeStepSize = 4;
      mMaxSupportedMultiplier = 8;
    }
  }

  public String getTruncatedNumberLong(int value) {
    return getTruncatedNumberLong(value, MAX_DIGITS_AFTER_DECIMAL);
  }

  public String getTruncatedNumberLong(int value, int maxDigits) {
    return textifyByStyle(value, NumberTruncationStyle.LONG, maxDigits);
  }

  public String getTruncatedNumberShort(int value) {
    return getTruncatedNumberShort(value, MAX_DIGITS_AFTER_DECIMAL);
  }

  public String getTruncatedNumberShort(int value, int maxDigits) {
    return textifyByStyle(value, NumberTruncationStyle.SHORT, maxDigits);
  }

  /**
   * Build the string representation of this number in the given style
   */
  private String textifyByStyle(int num, NumberTruncationStyle style, int maxDigits) {
    // Below one step, that is up to 999 or 9,999 in CJK locales, the number is printed in full
    // with grouping.
    if (num < mMagnitudeMultiplier) {
      return mDecimalFormat.format(num);
    }

    final int multiplier = getMultiplier(num);
    final String numStr = textifyValue(num, multiplier, maxDigits);

    switch (style) {
      case SHORT:
        String shortText = shortEdition(numStr, multiplier);
        // If we haven't gotten a match for this locale, we fall back to the plain formatted number
        if (shortText != null) {
          return shortText;
        }
        break;
      case LONG:
        return longEdition(numStr, multiplier);
      default:
        break;
    }
    return mDecimalFormat.format(num);
  }

  /**
   * Return the magnitude of the given number in terms of powers of mMagnitudeMultiplier (either
   * 10^3 or 10^4). Ex:
   * Number   |    Return value
   * 999                  0
   * 3,245                3
   * 1,751,923,234        9
   */
  protected int getMultiplier(int num) {
    // For 3,245 outside CJK: the first step tries 1000, which is not above 3,245, so the result
    // becomes 3; the next step tries 10^6, which is larger, so the loop stops and 3 is returned.
    int multiplier = 0;

    int value = 1;
    while (true) {
      // The cap is checked before multiplying, so value never exceeds 10^9 (or 10^8 in CJK) and
      // cannot overflow an int.
      int nextStep = multiplier + mMagnitudeStepSize;
      // Never go beyond the largest supported magnitude
      if (nextStep > mMaxSupportedMultiplier) {
        break;
      }

      value *= mMagnitudeMultiplier;
      if (value > num) {
        break;
      }

      multiplier += mMagnitudeStepSize;
    }

    return multiplier;
  }

  /**
   * Build the actual number representation for the given value given it's magnitude, <code>mul</code>,
   * and the given precision
   */
  private String textifyValue(int num, int mul, int precision) {
    // Round down to the given number of digits after the decimal point
    if (mul > precision) {
      // For 1,751,923,234 with magnitude 9 and precision 1, this gives floor(17.5…) = 17, so the
      // prefix is 1 and the leftover 7, giving "1.7".
      num = (int) Math.floor(num / Math.pow(10, mul - precision));
    } else {
      // When the requested precision exceeds the magnitude, no division happens; 1,234 with
      // precision 5 yields "1.234".
      precision = mul;
    }

    // Math.pow returns a double, so both operations run in floating point before the casts back to
    // int.
    final int leftover = (int) (num % Math.pow(10, precision));

    final int prefix = (int) (num / Math.pow(10, precision));

    // Don't print fractional precision unless there's a remainder.
    if (prefix < FRACTION_TEXTIFICATION_LIMIT && leftover != 0) {
      // The leftover is zero-padded to the precision width, so 1,050 at precision 2 gives "1.05",
      // not "1.5".
      return mDecimalFormat.format(prefix) + mDecimalFormat.getDecimalFormatSymbols()
          .getDecimalSeparator() + String.format(Locale.US, "%0" + precision + "d", leftover);
    } else {
      return mDecimalFormat.format(prefix);
    }
  }

  /**
   * Magnitudes 3, 6 and 9 come from the thousand-step locales and use plural resources; 4 and 8
   * come from CJK locales and use single strings.
   */
  private String longEdition(String numStr, int multiplier) {
    switch (multiplier) {
      case 3:
        return getStringForLongEdition(R.plurals.num_thousand_long, numStr);
      case 4:
        return mContext.getString(R.string.num_ten_thousand_long, numStr);
      case 6:
        return getStringForLongEdition(R.plurals.num_million_long, numStr);
      case 8:
        return mContext.getString(R.string.num_hundred_million_long, numStr);
      case 9:
        return getStringForLongEdition(R.plurals.num_billion_long, numStr);
      default:
        throw new RuntimeException("Invalid multiplier: " + multiplier);
    }
  }

  /**
   * Returns null when the locale lacks a short form for this magnitude; textifyByStyle then prints
   * the plain number.
   */
  private String shortEdition(String numStr, int multiplier) {
    if (doesLocaleSupportMultiplier(multiplier)) {
      switch (multiplier) {
        case 3:
          return mContext.getString(R.string.num_thousand_short, numStr);
        case 4:
          return mContext.getString(R.string.num_ten_thousand_short, numStr);
        case 6:
          return mContext.getString(R.string.num_million_short, numStr);
        case 8:
          return mContext.getString(R.string.num_hundred_million_short, numStr);
        case 9:
          return mContext.getString(R.string.num_billion_short, numStr);
        default:
          throw new RuntimeException("Invalid multiplier: " + multiplier);
      }
    } else {
      // If we don't support this locale, return null so the caller falls back
      return null;
    }
  }

  private String getStringForLongEdition(int pluralResID, String numString) {
    // The mantissa is parsed back by swapping the locale separator for '.', then rounded up for
    // plural choice, so "1.2" selects the quantity 2 and "1" the quantity 1.
    final double parsedDouble = Double.parseDouble(
        numString.replace(mDecimalFormat.getDecimalFormatSymbols().getDecimalSeparator(), '.'));
    final int pluralValue = (int) Math.ceil(parsedDouble);
    return mContext.getResources().getQuantityString(pluralResID, pluralValue, numString);
  }

  /**
   * Magnitudes 4 and 8, used only in CJK locales, always have a short form.
   */
  private boolean doesLocaleSupportMultiplier(int multiplier) {
    switch (multiplier) {
      case 3:
        return isCurrentLocaleInSet(mLocaleWithShortThousand);
      case 6:
        return !isCurrentLocaleInSet(mLocaleWithoutShortMillion);
      case 9:
        return !isCurrentLocaleInSet(mLocaleWithoutShortBillion);
      default:
        return true;
    }
  }

  private boolean isCurrentLocaleInSet(Set<Locale> localeSet) {
    for (Locale set_locale: localeSet) {
      // A set entry with an empty country matches any country; for example "pt" with country "BR"
      // does not match "pt" with "PT", so it keeps the short million form.
      boolean isSameCountry = set_locale.getCountry().length() == 0
          ? true
          : mCurrentLocale.getCountry().equals(set_locale.getCountry());
      if (isSameCountry && mCurrentLocale.getLanguage().equals(set_locale.getLanguage())) {
        return true;
      }
    }
    return false;
  }

  private boolean isCJKLocale() {
    return isCurrentLocaleInSet(mCJK_Locale);
  }

  enum NumberTruncationStyle {
    SHORT, LONG
  }
}
