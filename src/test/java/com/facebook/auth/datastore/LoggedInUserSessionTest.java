/*
 * Checks the logged-in session as stored through the app's injector. Each call to injector makes a
 * new logged-in app injector and waits until its preferences are loaded, which stands in for a
 * restart. Values are saved through one injector and read through a new one, both after a full and
 * an incremental save. A logout must clear every session binding in the current injector and in a
 * new one. A user's serialization must round-trip both set and unset fields.
 */
package com.facebook.auth.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.auth.annotations.IsMeUserAnEmployee;
import com.facebook.auth.annotations.LoggedInUser;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.auth.annotations.ViewerContextUserKey;
import com.facebook.auth.credentials.FacebookCredentials;
import com.facebook.auth.credentials.UserTokenCredentials;
import com.facebook.auth.login.AuthDataStoreLogoutHelper;
import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.common.util.TriState;
import com.facebook.home.LoggedInApp;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.user.model.Name;
import com.facebook.user.model.User;
import com.facebook.user.model.UserBuilder;
import com.facebook.user.model.UserKey;
import com.facebook.user.model.UserSerialization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoggedInUserSessionTest {

  /** A new injector of the logged-in app, as after a restart, once its preferences are loaded. */
  private static FbInjector injector() throws Exception {
    FbInjector injector = LoggedInApp.injector();
    FbSharedPreferences prefs = injector.getInstance(FbSharedPreferences.class);
    long deadline = System.currentTimeMillis() + 10000;
    while (!prefs.isInitialized() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return injector;
  }

  /**
   * User 42 with a name, one email address, the given token and the given employee flag.
   */
  private static User user(String token, boolean isEmployee) {
    return new UserBuilder()
        .setType(User.Type.FACEBOOK)
        .setId("42")
        .setName(new Name("Ann", "Lee", null))
        .setEmailAddresses(Arrays.asList("ann@example.com"))
        .setAuthToken(token)
        .setIsEmployee(isEmployee)
        .build();
  }

  /**
   * Saves the credentials first and the user second, both for id 42.
   */
  private static void login(FbInjector injector, String credentialsToken, User user) {
    LoggedInUserSessionManager session = injector.getInstance(LoggedInUserSessionManager.class);
    session.saveFacebookCredentials(
        new FacebookCredentials("42", credentialsToken, 0, null, null, null, null));
    session.saveLoggedInUser(user);
  }

  @Test
  public void theSessionOutlivesARestartAndLogoutClearsIt() throws Exception {
    // Logs in through one injector, then reads everything back through a new one.
    login(injector(), "token", user("token", true));

    FbInjector injector = injector();
    assertTrue(injector.getInstance(LoggedInUserAuthDataStore.class).isLoggedIn());
    User user = injector.getInstance(User.class, LoggedInUser.class);
    assertEquals("Ann Lee", user.getName().getDisplayNameOrFullName());
    assertEquals("42", injector.getInstance(String.class, LoggedInUserId.class));
    assertEquals("token", injector.getInstance(ViewerContext.class).getAuthToken());
    assertEquals("token", injector.getInstance(UserTokenCredentials.class).getToken());
    // The employee flag saved as true comes back as TriState.YES.
    assertEquals(TriState.YES, injector.getInstance(TriState.class, IsMeUserAnEmployee.class));

    injector.getInstance(AuthDataStoreLogoutHelper.class).logout();
    // Checks the same injector that logged out and a new one, so the logout must clear both the
    // live bindings and what is stored.
    for (FbInjector after : Arrays.asList(injector, injector())) {
      assertFalse(after.getInstance(LoggedInUserAuthDataStore.class).isLoggedIn());
      assertNull(after.getInstance(User.class, LoggedInUser.class));
      assertNull(after.getInstance(String.class, LoggedInUserId.class));
      assertNull(after.getInstance(ViewerContext.class));
      assertNull(after.getInstance(UserKey.class, ViewerContextUserKey.class));
      assertNull(after.getInstance(UserTokenCredentials.class));
      // After logout the employee flag is UNSET, not NO.
      assertEquals(TriState.UNSET, after.getInstance(TriState.class, IsMeUserAnEmployee.class));
    }
  }

  @Test
  public void anIncrementalSaveKeepsTheStoredValuesItLeavesEmptyAndTheEmployeeFlag()
      throws Exception {
    FbInjector injector = injector();
    login(injector, "token", user("token", true));
    LoggedInUserSessionManager session = injector.getInstance(LoggedInUserSessionManager.class);

    // Only the type, id and name are set here, so the email list, token and employee flag are
    // empty in this save.
    session.saveLoggedInUserIncremental(new UserBuilder()
        .setType(User.Type.FACEBOOK).setId("42").setName(new Name("Ann", "Wu", null)).build());

    // Read through a new injector: the name is replaced, while the email, token and employee flag
    // keep their stored values.
    User user = injector().getInstance(User.class, LoggedInUser.class);
    assertEquals("Ann Wu", user.getName().getDisplayNameOrFullName());
    assertEquals(Arrays.asList("ann@example.com"), user.getEmailAddresses());
    assertEquals("token", user.getAuthToken());
    assertTrue(user.getIsEmployee());
  }

  @Test
  public void theSerializationKeepsEveryFieldAndTheMissingOnes() throws Exception {
    UserSerialization serialization = injector().getInstance(UserSerialization.class);
    // Starts from the full user, then replaces the name with a display name alone, adds two phone
    // numbers and sets pushable to NO.
    User full = new UserBuilder().setFrom(user("token", true))
        .setName(new Name(null, null, "Annie"))
        .setPhoneNumbers(Arrays.asList("+1 555", "+1 556"))
        .setIsPushable(TriState.NO)
        .build();

    User read = serialization.deserialize(User.Type.FACEBOOK, serialization.serialize(full));
    assertEquals(full.getKey(), read.getKey());
    assertEquals("Annie", read.getName().getDisplayNameOrFullName());
    // The first name, left null in the name, stays null after the round trip.
    assertNull(read.getName().getFirstName());
    assertEquals(full.getEmailAddresses(), read.getEmailAddresses());
    assertEquals(full.getPhoneNumbers(), read.getPhoneNumbers());
    assertEquals("token", read.getAuthToken());
    assertEquals(TriState.NO, read.getIsPushable());
    assertTrue(read.getIsEmployee());

    // A user with only a type and id: on reading back, the name and token are null, the email list
    // is empty, pushable is UNSET and the employee flag is false.
    User bare = new UserBuilder().setType(User.Type.FACEBOOK).setId("7").build();
    read = serialization.deserialize(User.Type.FACEBOOK, serialization.serialize(bare));
    assertNull(read.getName());
    assertNull(read.getAuthToken());
    assertEquals(Collections.emptyList(), read.getEmailAddresses());
    assertEquals(TriState.UNSET, read.getIsPushable());
    assertFalse(read.getIsEmployee());
  }
}
