/*
 * Every entry point is final and runs checkCallerAndInitialize before handing its arguments to the
 * matching do* method, so subclasses implement only the do* methods and onInitialize. A caller
 * that is neither this app's uid nor signed with matching signatures gets a SecurityException
 * before any subclass code runs.
 */
package com.facebook.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;

/**
 * A ContentProvider that serves only this app and apps signed like it. A subclass sets itself up
 * in onInitialize(), on its first call: Android creates providers before the Application has
 * built the injector.
 */
public abstract class SecureContentProvider extends ContentProvider {
  /**
   * Read and written only under this object's lock; it is set after onInitialize returns, so if
   * onInitialize throws, the next call tries again.
   */
  private boolean mInitialized;

  @Override
  public boolean onCreate() {
    return true;
  }

  protected abstract void onInitialize();

  protected abstract Cursor doQuery(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder);

  protected abstract Uri doInsert(Uri uri, ContentValues values);

  protected abstract int doDelete(Uri uri, String selection, String[] selectionArgs);

  protected abstract int doUpdate(Uri uri, ContentValues values, String selection,
      String[] selectionArgs);

  protected abstract String doGetType(Uri uri);

  @Override
  public final Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    checkCallerAndInitialize();
    return doQuery(uri, projection, selection, selectionArgs, sortOrder);
  }

  @Override
  public final Uri insert(Uri uri, ContentValues values) {
    checkCallerAndInitialize();
    return doInsert(uri, values);
  }

  @Override
  public final int delete(Uri uri, String selection, String[] selectionArgs) {
    checkCallerAndInitialize();
    return doDelete(uri, selection, selectionArgs);
  }

  @Override
  public final int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    checkCallerAndInitialize();
    return doUpdate(uri, values, selection, selectionArgs);
  }

  @Override
  public final String getType(Uri uri) {
    checkCallerAndInitialize();
    return doGetType(uri);
  }

  /**
   * The caller is checked before initializing, so a rejected caller never triggers onInitialize;
   * this app's own uid skips the PackageManager lookup.
   */
  private void checkCallerAndInitialize() {
    int callingUid = Binder.getCallingUid();
    if (callingUid != Process.myUid() &&
        getContext().getPackageManager().checkSignatures(callingUid, Process.myUid()) !=
            PackageManager.SIGNATURE_MATCH) {
      throw new SecurityException("Uid " + callingUid + " is not signed like this app");
    }
    // Binder threads can call in concurrently; the lock lets one run onInitialize while the others
    // wait, so no do* method sees a half set up subclass.
    synchronized (this) {
      if (!mInitialized) {
        onInitialize();
        mInitialized = true;
      }
    }
  }
}
