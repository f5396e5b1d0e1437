package com.facebook.database.process;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.common.process.ProcessName;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the process that owns the app's databases: the default process, the only one that opens
 * them and whose content providers serve them to the others. Builds each process's provider
 * authorities.
 */
@Singleton
public class DatabaseProcessRegistry {
  private final String mPackageName;
  private final ProcessName mDefaultProcessName;
  private final ProcessName mCurrentProcessName;

  @Inject
  public DatabaseProcessRegistry(Context context, ProcessName currentProcessName) {
    mPackageName = context.getPackageName();
    // The manifest's process of the application, which is the package name when it names none.
    String defaultProcess = context.getApplicationInfo().processName;
    mDefaultProcessName =
        ProcessName.fromString(defaultProcess != null ? defaultProcess : mPackageName);
    mCurrentProcessName = currentProcessName;
  }

  /**
   * The authority of the provider named shortName in the process that owns the database.
   */
  public String getProviderAuthorityForDatabase(
      String shortName,
      Class<? extends Supplier<SQLiteDatabase>> dbSupplierClass) {
    return getProviderAuthorityForProcess(shortName, mDefaultProcessName);
  }

  /**
   * The authority of the provider named shortName in the given process, e.g.
   * com.facebook.home.dev.provider.properties for the default process and
   * com.facebook.home.dev.provider.properties.bg for the process ":bg".
   */
  public String getProviderAuthorityForProcess(String shortName, ProcessName processName) {
    String privateName = processName.getShortPrivateName();
    Preconditions.checkArgument(privateName != null, "Unknown process %s", processName);
    String authority = mPackageName + ".provider." + shortName;
    return privateName.length() == 0 ? authority : authority + "." + privateName;
  }

  /**
   * Throws unless this process owns the database: one database file opened by two processes
   * would be written without a common lock.
   */
  public void checkDatabaseAccess(Class<?> dbSupplierClass) {
    if (!mDefaultProcessName.equals(mCurrentProcessName)) {
      throw new IllegalStateException(dbSupplierClass.getName() + " is opened in process " +
          mCurrentProcessName + ", but belongs to " + mDefaultProcessName);
    }
  }
}
