/*
 * Lets a subclass run code before or after any callback or service call of an
 * FbFragmentActivityLike, or replace it, without changing the object that does the real work.
 * handshake stores the activity and the real implementation, then returns a wrapper whose every
 * method calls the same-named method on this object. Each of this object's methods by default
 * calls that method on the stored implementation. So a call goes wrapper, then this object (or a
 * subclass override), then mDelegate. handshake must run before any forwarding method is used.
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
* Delegate class that forwards all the interface methods of an {@link
* FbFragmentActivityLike}.
*
* In order to add some prior, after or replace the methods of the delegate,
* inherit from this class and override the desired methods.
*/
public class FbFragmentActivityDelegate
    implements FragmentEnabledActivity {
  /**
   * The implementation that receives every forwarded call. It is set only by handshake and stays
   * null until then, so any forwarding call made earlier throws NullPointerException.
   */
  private FbFragmentActivityLike mDelegate;
  /**
   * Stored only so subclasses can reach it through getActivity. None of the forwarding methods
   * read it.
   */
  private Activity mActivity;

  /**
   * Final, so subclasses can read the activity but cannot change what this returns. It returns
   * null before handshake.
   */
  protected final Activity getActivity() {
    return mActivity;
  }

  /**
   * Each call builds a new wrapper. The wrappers read mDelegate through this object at call time,
   * so a second handshake redirects every earlier wrapper as well.
   */
  public final FbFragmentActivityLike handshake(
      Activity activity,
      FbFragmentActivityLike delegate) {
    mActivity = activity;
    mDelegate = delegate;
    // The caller routes calls through this object so that subclass overrides take effect. For
    // example, if a subclass overrides onResume to log and then call super.onResume(),
    // wrapper.onResume() runs the subclass method, logs, then reaches mDelegate.onResume().
    return new FbFragmentActivityLike() {
      @Override
      public void onCreate(Bundle savedInstanceState) {
        // The target onCreate is final, so this path always reaches mDelegate.onCreate unchanged.
        FbFragmentActivityDelegate.this.onCreate(savedInstanceState);
      }

      @Override
      public void onBeforeActivityCreate(Bundle savedInstanceState) {
        FbFragmentActivityDelegate.this.onBeforeActivityCreate(savedInstanceState);
      }

      @Override
      public void onActivityCreate(Bundle savedInstanceState) {
        FbFragmentActivityDelegate.this.onActivityCreate(savedInstanceState);
      }

      @Override
      public void onPostCreate(Bundle savedInstanceState) {
        FbFragmentActivityDelegate.this.onPostCreate(savedInstanceState);
      }

      @Override
      public void onStart() {
        FbFragmentActivityDelegate.this.onStart();
      }

      @Override
      public void onActivityNewIntent(Intent intent) {
        // Of the two new-intent entry points, only onActivityNewIntent can be overridden;
        // onNewIntent below goes through a final method.
        FbFragmentActivityDelegate.this.onActivityNewIntent(intent);
      }

      @Override
      public void onStop() {
        FbFragmentActivityDelegate.this.onStop();
      }

      @Override
      public void onNewIntent(Intent intent) {
        // The target onNewIntent is final, so subclasses cannot intercept this call.
        FbFragmentActivityDelegate.this.onNewIntent(intent);
      }

      @Override
      public void onPause() {
        FbFragmentActivityDelegate.this.onPause();
      }

      @Override
      public void onResume() {
        FbFragmentActivityDelegate.this.onResume();
      }

      @Override
      public void onDestroy() {
        FbFragmentActivityDelegate.this.onDestroy();
      }

      @Override
      public boolean dispatchTouchEvent(MotionEvent ev) {
        // The boolean comes from the subclass override if there is one, otherwise from mDelegate,
        // and is returned as is.
        return FbFragmentActivityDelegate.this.dispatchTouchEvent(ev);
      }

      @Override
      public void onUserInteraction() {
        FbFragmentActivityDelegate.this.onUserInteraction();
      }

      @Override
      public boolean handleServiceException(Exception e) {
        return FbFragmentActivityDelegate.this.handleServiceException(e);
      }

      @Override
      public boolean onSearchRequested() {
        return FbFragmentActivityDelegate.this.onSearchRequested();
      }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
        return FbFragmentActivityDelegate.this.onKeyDown(keyCode, event);
      }

      @Override
      public boolean onKeyUp(int keyCode, KeyEvent event) {
        return FbFragmentActivityDelegate.this.onKeyUp(keyCode, event);
      }

      @Override
      public void finish() {
        FbFragmentActivityDelegate.this.finish();
      }

      @Override
      public void onContentChanged() {
        FbFragmentActivityDelegate.this.onContentChanged();
      }

      @Override
      public Dialog onCreateDialog(int id) {
        return FbFragmentActivityDelegate.this.onCreateDialog(id);
      }

      @Override
      public void onPrepareDialog(int id, Dialog dialog) {
        FbFragmentActivityDelegate.this.onPrepareDialog(id, dialog);
      }

      @Override
      public void onBackPressed() {
        FbFragmentActivityDelegate.this.onBackPressed();
      }

      @Override
      public void onConfigurationChanged(Configuration newConfig) {
        FbFragmentActivityDelegate.this.onConfigurationChanged(newConfig);
      }

      @Override
      public FbInjector getInjector() {
        return FbFragmentActivityDelegate.this.getInjector();
      }

      @Override
      public <T extends View> T getView(int id) {
        // T is inferred from the caller's assignment. No type check happens anywhere along this
        // chain, so the result is handed back exactly as mDelegate returns it.
        return FbFragmentActivityDelegate.this.getView(id);
      }

      @Override
      public <T extends View> Optional<T> getOptionalView(int id) {
        return FbFragmentActivityDelegate.this.getOptionalView(id);
      }

      @Override
      public void addFragment(@Nullable String tag, Fragment fragment) {
        FbFragmentActivityDelegate.this.addFragment(tag, fragment);
      }

      @Override
      public Set<FbActivityListener> getListeners() {
        return FbFragmentActivityDelegate.this.getListeners();
      }

      @Override
      public void registerDisposable(ListenableDisposable disposable) {
        FbFragmentActivityDelegate.this.registerDisposable(disposable);
      }

      @Override
      public boolean onCreateOptionsMenu(Menu menu) {
        return FbFragmentActivityDelegate.this.onCreateOptionsMenu(menu);
      }

      @Override
      public boolean onPrepareOptionsMenu(Menu menu) {
        return FbFragmentActivityDelegate.this.onPrepareOptionsMenu(menu);
      }

      @Override
      public boolean onOptionsItemSelected(MenuItem item) {
        return FbFragmentActivityDelegate.this.onOptionsItemSelected(item);
      }

      @Override
      public void supportInvalidateOptionsMenu() {
        FbFragmentActivityDelegate.this.supportInvalidateOptionsMenu();
      }

      @Override
      public void closeOptionsMenu() {
        FbFragmentActivityDelegate.this.closeOptionsMenu();
      }

      @Override
      public void setProperty(Object key, Object value) {
        FbFragmentActivityDelegate.this.setProperty(key, value);
      }

      @Override
      public Object getProperty(Object key) {
        return FbFragmentActivityDelegate.this.getProperty(key);
      }

      @Override
      public void onAttachedToWindow() {
        FbFragmentActivityDelegate.this.onAttachedToWindow();
      }

      @Override
      public FragmentManager getSupportFragmentManager() {
        return FbFragmentActivityDelegate.this.getSupportFragmentManager();
      }

      @Override
      public void onAttachFragment(Fragment fragment) {
        FbFragmentActivityDelegate.this.onAttachFragment(fragment);
      }

      @Override
      public void onSaveInstanceState(Bundle outState) {
        FbFragmentActivityDelegate.this.onSaveInstanceState(outState);
      }

      @Override
      public void onWindowFocusChanged(boolean hasFocus) {
        FbFragmentActivityDelegate.this.onWindowFocusChanged(hasFocus);
      }

      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        FbFragmentActivityDelegate.this.onCreateContextMenu(menu, v, menuInfo);
      }

      @Override
      public boolean onContextItemSelected(MenuItem item) {
        return FbFragmentActivityDelegate.this.onContextItemSelected(item);
      }

      @Override
      public boolean dispatchKeyEvent(KeyEvent event) {
        return FbFragmentActivityDelegate.this.dispatchKeyEvent(event);
      }

      @Override
      public Window getWindow() {
        return FbFragmentActivityDelegate.this.getWindow();
      }

      @Override
      public void setContentView(int layoutResID) {
        FbFragmentActivityDelegate.this.setContentView(layoutResID);
      }

      @Override
      public Intent getIntent() {
        return FbFragmentActivityDelegate.this.getIntent();
      }

      @Override
      public void setIntent(Intent intent) {
        FbFragmentActivityDelegate.this.setIntent(intent);
      }

      @Override
      public String getString(int resId) {
        // The target getString is final, so this path always returns mDelegate's string.
        return FbFragmentActivityDelegate.this.getString(resId);
      }

      @Override
      public Resources getResources() {
        return FbFragmentActivityDelegate.this.getResources();
      }

      @Override
      public void startActivity(Intent intent) {
        FbFragmentActivityDelegate.this.startActivity(intent);
      }

      @Override
      public void setRequestedOrientation(int requestedOrientation) {
        FbFragmentActivityDelegate.this.setRequestedOrientation(requestedOrientation);
      }

      @Override
      public MenuInflater getMenuInflater() {
        return FbFragmentActivityDelegate.this.getMenuInflater();
      }
      
      @Override
      public boolean hasWindowFocus() {
        return FbFragmentActivityDelegate.this.hasWindowFocus();
      }
      
      @Override
      public void addActivityListener(FbActivityListener listener) {
        FbFragmentActivityDelegate.this.addActivityListener(listener);
      }

      @Override
      public void finishFromChild(Activity child) {
        FbFragmentActivityDelegate.this.finishFromChild(child);
      }

      @Override
      public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        FbFragmentActivityDelegate.this.startActivityFromFragment(fragment, intent, requestCode);
      }

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent extras) {
        FbFragmentActivityDelegate.this.onActivityResult(requestCode, resultCode, extras);
      }
    };
  }

  /**
   * Final, so creation itself cannot be wrapped. onBeforeActivityCreate, onActivityCreate and
   * onPostCreate are separate, overridable calls.
   */
  protected final void onCreate(Bundle savedInstanceState) {
    mDelegate.onCreate(savedInstanceState);
  }

  /**
   * An override that does not call super keeps mDelegate from seeing this call at all. The same
   * holds for every non-final forwarding method below.
   */
  protected void onBeforeActivityCreate(Bundle savedInstanceState) {
    mDelegate.onBeforeActivityCreate(savedInstanceState);
  }

  protected void onActivityCreate(Bundle savedInstanceState) {
    mDelegate.onActivityCreate(savedInstanceState);
  }

  protected void onPostCreate(Bundle savedInstanceState) {
    mDelegate.onPostCreate(savedInstanceState);
  }

  protected void onStart() {
    mDelegate.onStart();
  }

  /**
   * Final, like onCreate. onActivityNewIntent is the overridable variant.
   */
  protected final void onNewIntent(Intent intent) {
    mDelegate.onNewIntent(intent);
  }

  protected void onActivityNewIntent(Intent intent) {
    mDelegate.onActivityNewIntent(intent);
  }

  protected void onStop() {
    mDelegate.onStop();
  }

  protected void onPause() {
    mDelegate.onPause();
  }

  protected void onResume() {
    mDelegate.onResume();
  }

  protected void onDestroy() {
    mDelegate.onDestroy();
  }

  /**
   * An override can return its own value without calling super. mDelegate then never receives the
   * touch event.
   */
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return mDelegate.dispatchTouchEvent(ev);
  }

  public void onUserInteraction() {
    mDelegate.onUserInteraction();
  }

  /**
   * Whatever boolean mDelegate returns is passed back untouched. This class adds no handling of
   * the exception.
   */
  public boolean handleServiceException(Exception e) {
    return mDelegate.handleServiceException(e);
  }

  public boolean onSearchRequested() {
    return mDelegate.onSearchRequested();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return mDelegate.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return mDelegate.onKeyUp(keyCode, event);
  }

  public void finish() {
    mDelegate.finish();
  }

  public void onContentChanged() {
    mDelegate.onContentChanged();
  }

  /**
   * Returns mDelegate's dialog as is, including null if that is what it returns.
   */
  protected Dialog onCreateDialog(int id) {
    return mDelegate.onCreateDialog(id);
  }

  protected void onPrepareDialog(int id, Dialog dialog) {
    mDelegate.onPrepareDialog(id, dialog);
  }

  public void onBackPressed() {
    mDelegate.onBackPressed();
  }

  public void onConfigurationChanged(Configuration newConfig) {
    mDelegate.onConfigurationChanged(newConfig);
  }

  public FbInjector getInjector() {
    return mDelegate.getInjector();
  }

  /**
   * Unlike getOptionalView, this returns the bare view. Any check for a missing view is up to
   * mDelegate.
   */
  protected <T extends View> T getView(int id) {
    return mDelegate.getView(id);
  }

  protected <T extends View> Optional<T> getOptionalView(int id) {
    return mDelegate.getOptionalView(id);
  }

  public void addFragment(@Nullable String tag, Fragment fragment) {
    mDelegate.addFragment(tag, fragment);
  }

  /**
   * Returns mDelegate's set directly. This method makes no copy of it.
   */
  protected Set<FbActivityListener> getListeners() {
    return mDelegate.getListeners();
  }

  public void registerDisposable(ListenableDisposable disposable) {
    mDelegate.registerDisposable(disposable);
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    return mDelegate.onCreateOptionsMenu(menu);
  }

  public boolean onPrepareOptionsMenu(Menu menu) {
    return mDelegate.onPrepareOptionsMenu(menu);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    return mDelegate.onOptionsItemSelected(item);
  }

  @Override
  public void supportInvalidateOptionsMenu() {
    mDelegate.supportInvalidateOptionsMenu();
  }

  public void closeOptionsMenu() {
    mDelegate.closeOptionsMenu();
  }

  /**
   * The key and value go to mDelegate unchanged. Storage and lookup, including for null keys, are
   * up to mDelegate.
   */
  public void setProperty(Object key, Object value) {
    mDelegate.setProperty(key, value);
  }

  public Object getProperty(Object key) {
    return mDelegate.getProperty(key);
  }

  public void onAttachedToWindow() {
    mDelegate.onAttachedToWindow();
  }

  @Override public FragmentManager getSupportFragmentManager() {
    return mDelegate.getSupportFragmentManager();
  }

  public void onAttachFragment(Fragment fragment) {
    mDelegate.onAttachFragment(fragment);
  }

  protected void onSaveInstanceState(Bundle outState) {
    mDelegate.onSaveInstanceState(outState);
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    mDelegate.onWindowFocusChanged(hasFocus);
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    mDelegate.onCreateContextMenu(menu, v, menuInfo);
  }

  public boolean onContextItemSelected(MenuItem item) {
    return mDelegate.onContextItemSelected(item);
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    return mDelegate.dispatchKeyEvent(event);
  }

  public Window getWindow() {
    return mDelegate.getWindow();
  }

  public void setContentView(int layoutResID) {
    mDelegate.setContentView(layoutResID);
  }

  public Intent getIntent() {
    return mDelegate.getIntent();
  }

  public void setIntent(Intent intent) {
    mDelegate.setIntent(intent);
  }

  /**
   * Final, so no subclass can change the string returned for a resource id.
   */
  public final String getString(int resId) {
    return mDelegate.getString(resId);
  }

  public Resources getResources() {
    return mDelegate.getResources();
  }

  public void startActivity(Intent intent) {
    mDelegate.startActivity(intent);
  }

  public void setRequestedOrientation(int requestedOrientation) {
    mDelegate.setRequestedOrientation(requestedOrientation);
  }

  public MenuInflater getMenuInflater() {
    return mDelegate.getMenuInflater();
  }

  public boolean hasWindowFocus() {
    return mDelegate.hasWindowFocus();
  }

  /**
   * Protected, so only subclasses and this package can register listeners through the delegate.
   */
  protected void addActivityListener(FbActivityListener listener) {
    mDelegate.addActivityListener(listener);
  }

  public void finishFromChild(Activity child) {
    mDelegate.finishFromChild(child);
  }

  public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
    mDelegate.startActivityFromFragment(fragment, intent, requestCode);
  }

  /**
   * The request code, result code and extras pass to mDelegate exactly as received.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
    mDelegate.onActivityResult(requestCode, resultCode, extras);
  }
}
