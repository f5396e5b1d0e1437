/*
 * Builds a small injector whose one database, TestDbSupplier, holds a single props table.
 * Key-value pairs are written and read through DbPropertyUtil and also queried through the
 * properties content provider under AUTHORITY. buildInjector creates a fresh injector and util
 * before each test. Further tests check three things. Provider URIs that lack the database class,
 * or name java.lang.String as it, are refused. A supplier whose registry was made for a background
 * process will not open. With the user-check gatekeeper on, a value stored under one user id is
 * not read under another, and a null user gets no database. The LoggedInUserId provider reads the
 * static sUserId, so assigning that field changes the user the database is checked against.
 */
package com.facebook.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.base.module.FbBaseModule;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.process.ProcessName;
import com.facebook.common.typedkey.TypedKey;
import com.facebook.database.module.DatabaseModule;
import com.facebook.database.process.DatabaseProcessRegistry;
import com.facebook.database.properties.DbPropertiesContract;
import com.facebook.database.properties.DbPropertiesModule;
import com.facebook.database.properties.DbPropertyUtil;
import com.facebook.database.sqlite.DbUserChecker;
import com.facebook.database.sqlite.SharedSQLiteSchemaPart;
import com.facebook.database.sqlite.UserCheckedDatabaseSupplier;
import com.facebook.gk.GkPrefKeys;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.inject.FbInjector;
import com.facebook.inject.FbInjectorImpl;
import com.facebook.prefs.shared.AppSharedPreferencesModule;
import com.facebook.prefs.shared.FbSharedPreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

// The app's classes take Guava 12 under the package the build moves it to.
import guava12.collect.ImmutableList;

@RunWith(RobolectricTestRunner.class)
public class DbPropertiesTest {
  /** The authority that the manifest gives DbPropertiesContentProvider. */
  private static final String AUTHORITY = "com.facebook.home.dev.provider.properties";
  /**
   * Must match the table name spelled out in PropsSchemaPart.onCreate. clearAllData,
   * TestPropertyUtil and the provider paths use this constant instead.
   */
  private static final String TABLE = "props";

  /**
   * Static and mutable, and read at each request of the LoggedInUserId binding, so it outlives a
   * test unless it is reset.
   */
  private static String sUserId = "1";

  /**
   * A TypedKey whose createNewKey returns a Key, the key type DbPropertyUtil<Key> is declared
   * with.
   */
  static class Key extends TypedKey<Key> {
    Key(String key) {
      super(key);
    }

    @Override
    protected Key createNewKey(String key) {
      return new Key(key);
    }
  }

  static class PropsSchemaPart extends SharedSQLiteSchemaPart {
    PropsSchemaPart() {
      super(1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // key is the primary key, so the table holds at most one value per key.
      db.execSQL("CREATE TABLE props (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void clearAllData(SQLiteDatabase db) {
      // Deletes every row but keeps the table.
      db.delete(TABLE, null, null);
    }
  }

  /** A database as a part of the app joins one: built from schema parts, bound as a singleton. */
  public static class TestDbSupplier extends UserCheckedDatabaseSupplier {
    TestDbSupplier(Context context, DatabaseProcessRegistry registry, DbUserChecker checker) {
      // The thread util comes from the context's own injector, not from the test's. The supplier
      // is given the one schema part and the name "test_db".
      super(context, FbInjector.get(context).getInstance(AndroidThreadUtil.class), registry,
          ImmutableList.of(new PropsSchemaPart()), "test_db", ImmutableList.<String>of(), checker);
    }
  }

  static class TestPropertyUtil extends DbPropertyUtil<Key> {
    TestPropertyUtil(DbPropertiesContract contract, ContentResolver contentResolver) {
      // Ties the util to the TestDbSupplier class and the props table. The provider path in the
      // first test names the same two.
      super(contract, contentResolver, TestDbSupplier.class, TABLE);
    }
  }

  private class TestDbModule extends AbstractModule {
    @Override
    protected void configure() {
      require(FbBaseModule.class);
      require(DatabaseModule.class);
      require(DbPropertiesModule.class);
      install(new AppSharedPreferencesModule("test_prefs", "test_permission"));
      // The lambda reads sUserId each time it is called, so a later assignment takes effect at the
      // next lookup.
      bind(String.class).annotatedWith(LoggedInUserId.class).toProvider(() -> sUserId);
      // Bound as a singleton, so every lookup of TestDbSupplier on this injector gets the same
      // supplier.
      bind(TestDbSupplier.class).toProvider(new AbstractProvider<TestDbSupplier>() {
        @Override
        public TestDbSupplier get() {
          return new TestDbSupplier(getInstance(Context.class),
              getInstance(DatabaseProcessRegistry.class), getInstance(DbUserChecker.class));
        }
      }).asSingleton();
    }
  }

  private Application mApplication;
  private FbInjector mInjector;
  private TestPropertyUtil mProperties;

  @Before
  public void buildInjector() {
    mApplication = RuntimeEnvironment.getApplication();
    mInjector = new FbInjectorImpl(mApplication, List.of(new TestDbModule()));
    mProperties = new TestPropertyUtil(
        mInjector.getInstance(DbPropertiesContract.class), mApplication.getContentResolver());
  }

  private Cursor query(String path, String key) {
    return mApplication.getContentResolver().query(
        Uri.parse("content://" + AUTHORITY + "/properties/" + path),
        new String[] {"value"}, "key = ?", new String[] {key}, null);
  }

  @Test
  public void aKeySetThroughDbPropertyUtilIsReadBackThroughTheProviderAndDeleteRemovesIt() {
    // The int is stored as text, so the provider returns "42".
    mProperties.setValueForKey(new Key("answer"), 42);
    // The path is the URI-encoded supplier class name, a slash, then the table.
    Cursor cursor = query(Uri.encode(TestDbSupplier.class.getName()) + "/" + TABLE, "answer");
    assertTrue(cursor.moveToNext());
    assertEquals("42", cursor.getString(0));
    cursor.close();
    // The default of 0 would only come back if the key were missing, so 42 shows the value parsed
    // back to an int.
    assertEquals(42, mProperties.getValueForKeyAsInt(new Key("answer"), 0));

    mProperties.deleteKey(new Key("answer"));
    // After deleteKey, getValueForKey returns null.
    assertNull(mProperties.getValueForKey(new Key("answer")));
  }

  @Test
  public void urisOfAnotherShapeOrClassAreRefused() {
    // One path has only the table and no class; the other names java.lang.String as the class.
    // Each must throw IllegalArgumentException, and otherwise fail(path) names the path that got
    // through.
    for (String path : new String[] {TABLE, "java.lang.String/" + TABLE}) {
      try {
        query(path, "answer");
        fail(path);
      } catch (IllegalArgumentException expected) {
      }
    }
  }

  @Test
  public void aDatabaseOpensOnlyInTheDefaultProcess() {
    // A process name of the app's package plus ":bg", which is not the default process.
    ProcessName background = ProcessName.fromString(mApplication.getPackageName() + ":bg");
    DatabaseProcessRegistry registry = new DatabaseProcessRegistry(mApplication, background);
    // The registry gives the background process its own authority, AUTHORITY + ".bg".
    assertEquals(AUTHORITY + ".bg", registry.getProviderAuthorityForProcess("properties", background));
    try {
      // get() throws IllegalStateException when the supplier's registry was made for the
      // background process.
      new TestDbSupplier(mApplication, registry, mInjector.getInstance(DbUserChecker.class)).get();
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void withTheUserCheckOnAnotherUsersDataIsClearedAndNoUserGetsNoDatabase() {
    // Turns on the android_db_user_check gatekeeper in shared preferences. commit writes it before
    // the next step reads it.
    mInjector.getInstance(FbSharedPreferences.class).edit()
        .putBoolean(GkPrefKeys.getGateKeeperPrefKey("android_db_user_check"), true)
        .commit();
    sUserId = "1";
    mProperties.setValueForKey(new Key("answer"), true);
    assertTrue(mProperties.getValueForKeyAsBoolean(new Key("answer"), false));

    sUserId = "2";
    // Under user "2", the true stored under user "1" is not read; the default false comes back.
    assertFalse(mProperties.getValueForKeyAsBoolean(new Key("answer"), false));

    sUserId = null;
    try {
      // With no logged-in user, get() throws IllegalStateException.
      mInjector.getInstance(TestDbSupplier.class).get();
      fail();
    } catch (IllegalStateException expected) {
    } finally {
      // Puts the static user id back even if the check fails, since the field outlives this test.
      sUserId = "1";
    }
  }
}
