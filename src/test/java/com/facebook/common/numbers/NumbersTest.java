package com.facebook.common.numbers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.inject.FbInjector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NumbersTest {
  private final Locale mDefaultLocale = Locale.getDefault();

  @After
  public void restoreLocale() {
    Locale.setDefault(mDefaultLocale);
  }

  private static FbInjector injector() {
    return FbInjector.get(RuntimeEnvironment.getApplication());
  }

  @Test
  public void sizesAndNumbersAreFormattedWithTheAppStrings() {
    Locale.setDefault(Locale.US);
    FileSizeUtil fileSizeUtil = injector().getInstance(FileSizeUtil.class);
    NumberTruncationUtil numberTruncationUtil = injector().getInstance(NumberTruncationUtil.class);

    assertEquals("512 bytes", fileSizeUtil.getFileSizeString(512));
    assertEquals("3.2K", numberTruncationUtil.getTruncatedNumberShort(3245));
    assertEquals("1.5 million", numberTruncationUtil.getTruncatedNumberLong(1500000));
  }

  @Test
  public void unitBoundariesMagnitudesAndLocaleRules() {
    Locale.setDefault(Locale.US);
    FileSizeUtil fileSizeUtil = injector().getInstance(FileSizeUtil.class);
    // 2 KiB and 2 MiB are the cutoffs; the division truncates.
    assertEquals("2047 bytes", fileSizeUtil.getFileSizeString(2047));
    assertEquals("2 KB", fileSizeUtil.getFileSizeString(2048));
    assertEquals("2047 KB", fileSizeUtil.getFileSizeString(2 * 1024 * 1024 - 1));
    assertEquals("2 MB", fileSizeUtil.getFileSizeString(2 * 1024 * 1024));

    NumberTruncationUtil numbers = injector().getInstance(NumberTruncationUtil.class);
    // Below one group the full number; a fraction only when there is a remainder and the
    // leading part is one digit; the billion magnitude is the largest.
    assertEquals("999", numbers.getTruncatedNumberShort(999));
    assertEquals("1K", numbers.getTruncatedNumberShort(1000));
    assertEquals("999K", numbers.getTruncatedNumberShort(999999));
    assertEquals("1.7B", numbers.getTruncatedNumberShort(1751923234));
    assertEquals("1.751 billion", numbers.getTruncatedNumberLong(1751923234, 3));
    // The fraction keeps its leading zero.
    assertEquals("1.05 million", numbers.getTruncatedNumberLong(1050000, 2));

    // A locale change is picked up: CJK groups by ten thousands, and Spain has no short billion.
    Locale.setDefault(Locale.JAPAN);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("9,999", numbers.getTruncatedNumberShort(9999));
    assertEquals("12万", numbers.getTruncatedNumberShort(123456));
    assertEquals("1.2 hundred million", numbers.getTruncatedNumberLong(123456789));

    Locale.setDefault(new Locale("es", "ES"));
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("2,5M", numbers.getTruncatedNumberShort(2500000));
    assertEquals("1.751.923.234", numbers.getTruncatedNumberShort(1751923234));
    // The long form reads its own decimal comma back to pick the plural.
    assertEquals("2,5 million", numbers.getTruncatedNumberLong(2500000));
  }
}
