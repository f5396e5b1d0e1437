package com.facebook.keyguardtype;

import android.os.IBinder;
import android.os.RemoteException;

import com.android.internal.widget.ILockSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Resolve keyguard types by reading the password type from the hidden lock settings service,
 * reached through reflection.
 */
@Singleton
class LockSettingsServiceKeyguardTypeResolver {

  private static final String SERVICE_MANAGER_CLASS_NAME = "android.os.ServiceManager";
  private static final String LOCK_SETTING_SERVICE_NAME = "lock_settings";
  private static final String GET_SERVICE_METHOD_NAME = "getService";
  private static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";
  /**
   * Has no entry in the translation table, so it always translates to null.
   */
  private static final int NO_PASSWORD_TYPE = -1;
  private static final String GET_CALLING_USER_ID_METHOD_NAME = "getCallingUserId";
  private static final String USER_ID_CLASS_NAME = "android.os.UserId";

  private final KeyguardTypeFromDevicePolicyManagerPasswordType
      mKeyguardTypeFromDevicePolicyManagerPasswordType;

  @Inject
  public LockSettingsServiceKeyguardTypeResolver(
      KeyguardTypeFromDevicePolicyManagerPasswordType keyguardTypeFromDevicePolicyManagerPasswordType) {
    mKeyguardTypeFromDevicePolicyManagerPasswordType =
        keyguardTypeFromDevicePolicyManagerPasswordType;
  }

  @Nullable
  public KeyguardType getKeyguardType() {
    return mKeyguardTypeFromDevicePolicyManagerPasswordType.translateToKeyguardType(
        getPasswordType());
  }

  /**
   * Reads the password type from the lock settings binder through reflection on hidden classes.
   * Any failure, including a non-numeric stored value, yields NO_PASSWORD_TYPE. That translates to
   * null, so KeyguardTypeResolver falls back to DETECTION_FAILED.
   */
  private int getPasswordType() {
    try {
      final Class<?> classServiceManager = Class.forName(SERVICE_MANAGER_CLASS_NAME);
      final Method methodGetService =
          classServiceManager.getDeclaredMethod(GET_SERVICE_METHOD_NAME, String.class);
      final ILockSettings lockSettings =
          ILockSettings.Stub.asInterface(
              (IBinder) methodGetService.invoke(null, LOCK_SETTING_SERVICE_NAME));

      final Class<?> classUserId = Class.forName(USER_ID_CLASS_NAME);
      final Method methodGetCallingUserId =
          classUserId.getDeclaredMethod(GET_CALLING_USER_ID_METHOD_NAME);
      // The lock settings value is read per user, so the calling user id is passed along.
      final int userId = (Integer) methodGetCallingUserId.invoke(null);
      // An unset key reads as "0", which translates to UNSPECIFIED_PROBABLY_OEM_INSECURE rather
      // than null.
      return Integer.valueOf(lockSettings.getString(PASSWORD_TYPE_KEY, "0", userId));
    } catch (ClassNotFoundException ce) {
      // Will be handled by a fallback mechanism
    } catch (NoSuchMethodException ne) {
      // Will be handled by a fallback mechanism
    } catch (IllegalAccessException i) {
      // Will be handled by a fallback mechanism
    } catch (InvocationTargetException e) {
      // Will be handled by a fallback mechanism
    } catch (RemoteException e) {
      // Will be handled by a fallback mechanism
    } catch (Throwable t) {
      // Will be handled by a fallback mechanism
    }
    return NO_PASSWORD_TYPE;
  }
}
