/*
 * Lists the lifecycle callbacks, input, menu and dialog hooks, and activity services that
 * FbFragmentActivityDelegate forwards. handshake takes one implementation of this type as the real
 * target and returns another that routes calls through the delegate object. Because both
 * directions use this one type, a delegate's wrapper can itself serve as the target of another
 * delegate's handshake, chaining several delegates.
 */
package com.facebook.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.facebook.common.activitylistener.FbActivityListener;
import com.facebook.common.dispose.ListenableDisposable;
import com.facebook.inject.FbInjector;
import com.google.common.base.Optional;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Every method here has a same-named forwarding method on FbFragmentActivityDelegate. A method
 * added here must be added to both its wrapper and its forwarding list.
 */
public interface FbFragmentActivityLike {
  void onCreate(Bundle savedInstanceState);
  void onBeforeActivityCreate(Bundle savedInstanceState);
  void onActivityCreate(Bundle savedInstanceState);
  void onPostCreate(Bundle savedInstanceState);
  void onStart();
  void onActivityNewIntent(Intent intent);
  void onStop();
  void onNewIntent(Intent intent);
  void onPause();
  void onResume();
  void onDestroy();
  boolean dispatchTouchEvent(MotionEvent ev);
  void onUserInteraction();

  /**
   * The boolean result travels back unchanged through any delegate that does not override it.
   */
  boolean handleServiceException(Exception e);
  boolean onSearchRequested();
  boolean onKeyDown(int keyCode, KeyEvent event);
  boolean onKeyUp(int keyCode, KeyEvent event);
  void finish();
  void onContentChanged();
  Dialog onCreateDialog(int id);
  void onPrepareDialog(int id, Dialog dialog);
  void onBackPressed();
  void onConfigurationChanged(Configuration newConfig);
  FbInjector getInjector();
  <T extends View> T getView(int id);
  <T extends View> Optional<T> getOptionalView(int id);
  void addFragment(@Nullable String tag, Fragment fragment);
  Set<FbActivityListener> getListeners();
  void registerDisposable(ListenableDisposable disposable);
  boolean onCreateOptionsMenu(Menu menu);
  boolean onPrepareOptionsMenu(Menu menu);
  boolean onOptionsItemSelected(MenuItem item);
  void supportInvalidateOptionsMenu();
  void closeOptionsMenu();
  /**
   * Named property and object here but key and value in FbFragmentActivityDelegate. The argument
   * order is the same in both.
   */
  void setProperty(Object property, Object object);
  Object getProperty(Object property);
  void onAttachedToWindow();
  FragmentManager getSupportFragmentManager();
  void onAttachFragment(Fragment fragment);
  /**
   * Called with the Bundle that is to be filled with saved state, as its name outState shows.
   */
  void onSaveInstanceState(Bundle outState);
  void onWindowFocusChanged(boolean hasFocus);
  void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
  boolean onContextItemSelected(MenuItem item);
  boolean dispatchKeyEvent(KeyEvent event);
  Window getWindow();
  void setContentView(int layoutResID);
  Intent getIntent();
  void setIntent(Intent intent);
  String getString(int resId);
  Resources getResources();
  void startActivity(Intent intent);
  void setRequestedOrientation(int requestedOrientation);
  MenuInflater getMenuInflater();
  boolean hasWindowFocus();
  void addActivityListener(FbActivityListener listener);
  void finishFromChild(Activity child);
  void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode);
  /**
   * The third argument carries the result data. It is passed on as extras by the delegate.
   */
  void onActivityResult(int requestCode, int resultCode, Intent extras);
}
