/*
 * Checks how KeyguardTypeResolver combines the pattern-autolock setting, the keyguard's secure
 * flag and the password type read from secure settings into one KeyguardType. resolver() builds
 * the app's resolver from injected services but replaces the secure-settings reader with one that
 * returns a fixed type. setDevice() writes the device state; each check builds a fresh resolver
 * after it.
 */
package com.facebook.keyguardtype;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.provider.Settings;

import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyguardTypeResolverTest {

  private static KeyguardTypeResolver resolver() {
    // Passes null, so the secure-settings reader reports null.
    return resolver(null);
  }

  /** The app's resolver, with the password type read as the given one if it is not null. */
  private static KeyguardTypeResolver resolver(final KeyguardType detected) {
    FbInjector injector = FbInjector.get(RuntimeEnvironment.getApplication());
    ContentResolver contentResolver = injector.getInstance(ContentResolver.class);
    KeyguardTypeFromDevicePolicyManagerPasswordType translator =
        new KeyguardTypeFromDevicePolicyManagerPasswordType();
    return new KeyguardTypeResolver(
        injector.getInstance(KeyguardManager.class),
        new PatternKeyguardTypeResolver(contentResolver),
        new SecureSettingsKeyguardTypeResolver(contentResolver, translator) {
          @Override
          public KeyguardType getKeyguardType() {
            return detected;
          }
        },
        new LockSettingsServiceKeyguardTypeResolver(translator),
        injector.getInstance(FbErrorReporter.class));
  }

  /**
   * Writes lock_pattern_autolock as 1 or 0 and sets the shadow keyguard's secure flag.
   */
  private static void setDevice(boolean pattern, boolean secure) {
    Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
        "lock_pattern_autolock", pattern ? 1 : 0);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class))
        .setIsKeyguardSecure(secure);
  }

  /**
   * From API 16 the password type is read from the lock settings service, which this host does
   * not serve, so the device's secureness decides.
   */
  @Test
  public void theKeyguardTypeFollowsTheDevicesSettings() {
    // With nothing set, detection fails; after a pattern on a secure keyguard the type is only
    // known to be secure.
    assertEquals(KeyguardType.DETECTION_FAILED, resolver().getKeyguardType());

    setDevice(true, true);
    assertEquals(KeyguardType.UNKNOWN_SECURE, resolver().getKeyguardType());
  }

  @Test
  public void aPatternRefinesAnInsecureOrBiometricTypeAndTheKeyguardsSecurenessWins() {
    setDevice(true, true);
    // With a pattern set, an insecure type becomes PATTERN and a biometric with unknown backup
    // gains a pattern backup, while a specific type like NUMERIC is kept.
    assertEquals(KeyguardType.PATTERN, resolver(KeyguardType.AOSP_NONE).getKeyguardType());
    assertEquals(KeyguardType.BIOMETRIC_WITH_PATTERN_BACKUP,
        resolver(KeyguardType.BIOMETRIC_WITH_UNKNOWN_BACKUP).getKeyguardType());
    assertEquals(KeyguardType.NUMERIC, resolver(KeyguardType.NUMERIC).getKeyguardType());
    setDevice(false, true);
    // With no pattern but a secure keyguard, an insecure reading gives way to UNKNOWN_SECURE.
    assertEquals(KeyguardType.UNKNOWN_SECURE, resolver(KeyguardType.AOSP_NONE).getKeyguardType());
    setDevice(false, false);
    // On an insecure keyguard even ALPHABETIC becomes UNKNOWN_INSECURE, while the OEM insecure
    // type is kept as it is.
    assertEquals(KeyguardType.UNKNOWN_INSECURE,
        resolver(KeyguardType.ALPHABETIC).getKeyguardType());
    assertEquals(KeyguardType.UNSPECIFIED_PROBABLY_OEM_INSECURE,
        resolver(KeyguardType.UNSPECIFIED_PROBABLY_OEM_INSECURE).getKeyguardType());
  }
}
