/*
 * Routes an Android activity's lifecycle callbacks, input events, menu hooks and helper methods
 * through a separately supplied delegate instead of handling them in the class itself. At
 * construction the activity hands itself and a small forwarding object to the delegate's
 * handshake, and keeps whatever that call returns as the target for its overrides. The forwarding
 * object calls the superclass versions directly, so the delegate can run its own logic first and
 * then fall through to the inherited behaviour when it chooses. Control therefore goes from the
 * framework to an override here, then to the delegate, and optionally on through the forwarding
 * object to the superclass.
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
 * Each override below only forwards to mDelegate, so what this activity actually does depends on
 * the object the handshake returned. Several overrides are protected, matching their superclass
 * visibility, while their interface counterparts are public.
 */
public class DelegatingFbFragmentFrameworkActivity extends FbFragmentActivity {
  /**
   * Assigned once, from handshake's return value, and final, so the routing target cannot change
   * for the life of the activity. It is null until handshake returns, so the delegate must not
   * call this activity's overridden methods from inside handshake.
   */
  private final FbFragmentActivityLike mDelegate;

  /**
   * The delegate receives this instance before the constructor has finished, so any work it does
   * with the activity during handshake sees a partly built object.
   */
  public DelegatingFbFragmentFrameworkActivity(FbFragmentActivityDelegate delegate) {
    // The returned object becomes the target for all forwarding; it may be the delegate itself or
    // any FbFragmentActivityLike it chooses to wrap around the handle passed in.
    mDelegate = delegate.handshake(
        this,
        new FbFragmentActivityLike() {

          // Every method of this anonymous handle uses
          // DelegatingFbFragmentFrameworkActivity.super, which skips the overrides in this class
          // and runs the inherited code. That keeps a delegate's fall-through from bouncing back
          // into itself; virtual calls made from inside the superclass code still dispatch to the
          // overrides here and so reach the delegate again.
          @Override
          public void onCreate(Bundle savedInstanceState) {
            // This class does not override onCreate, so the framework's onCreate goes straight to
            // the inherited version; this entry only lets the delegate invoke it explicitly.
            DelegatingFbFragmentFrameworkActivity.super.onCreate(savedInstanceState);
          }

          @Override
          public void onBeforeActivityCreate(Bundle savedInstanceState) {
            // Exposes a protected superclass hook through the public interface, so the delegate
            // can reach it even though it is not a subclass.
            DelegatingFbFragmentFrameworkActivity.super.onBeforeActivityCreate(savedInstanceState);
          }

          @Override
          public void onActivityCreate(Bundle savedInstanceState) {
            DelegatingFbFragmentFrameworkActivity.super.onActivityCreate(savedInstanceState);
          }

          @Override
          public void onPostCreate(Bundle savedInstanceState) {
            DelegatingFbFragmentFrameworkActivity.super.onPostCreate(savedInstanceState);
          }

          @Override
          public void onStart() {
            DelegatingFbFragmentFrameworkActivity.super.onStart();
          }

          @Override
          public void onActivityNewIntent(Intent intent) {
            // Paired with the onActivityNewIntent override below; onNewIntent itself is not
            // overridden here, so only this hook is routed through the delegate.
            DelegatingFbFragmentFrameworkActivity.super.onActivityNewIntent(intent);
          }

          @Override
          public void onStop() {
            DelegatingFbFragmentFrameworkActivity.super.onStop();
          }

          @Override
          public void onNewIntent(Intent intent) {
            DelegatingFbFragmentFrameworkActivity.super.onNewIntent(intent);
          }

          @Override
          public void onPause() {
            DelegatingFbFragmentFrameworkActivity.super.onPause();
          }

          @Override
          public void onResume() {
            DelegatingFbFragmentFrameworkActivity.super.onResume();
          }

          @Override
          public void onDestroy() {
            DelegatingFbFragmentFrameworkActivity.super.onDestroy();
          }

          @Override
          public boolean dispatchTouchEvent(MotionEvent ev) {
            // The boolean from the superclass is passed back unchanged so the delegate can report
            // whether the touch was consumed.
            return DelegatingFbFragmentFrameworkActivity.super.dispatchTouchEvent(ev);
          }

          @Override
          public void onUserInteraction() {
            DelegatingFbFragmentFrameworkActivity.super.onUserInteraction();
          }

          @Override
          public boolean handleServiceException(Exception e) {
            // Returns the superclass's verdict on whether the exception was handled; the delegate
            // may return its own value instead.
            return DelegatingFbFragmentFrameworkActivity.super.handleServiceException(e);
          }

          @Override
          public boolean onSearchRequested() {
            return DelegatingFbFragmentFrameworkActivity.super.onSearchRequested();
          }

          @Override
          public boolean onKeyDown(int keyCode, KeyEvent event) {
            return DelegatingFbFragmentFrameworkActivity.super.onKeyDown(keyCode, event);
          }

          @Override
          public boolean onKeyUp(int keyCode, KeyEvent event) {
            return DelegatingFbFragmentFrameworkActivity.super.onKeyUp(keyCode, event);
          }

          @Override
          public void finish() {
            DelegatingFbFragmentFrameworkActivity.super.finish();
          }

          @Override
          public void onContentChanged() {
            DelegatingFbFragmentFrameworkActivity.super.onContentChanged();
          }

          @Override
          public Dialog onCreateDialog(int id) {
            return DelegatingFbFragmentFrameworkActivity.super.onCreateDialog(id);
          }

          @Override
          public void onPrepareDialog(int id, Dialog dialog) {
            DelegatingFbFragmentFrameworkActivity.super.onPrepareDialog(id, dialog);
          }

          @Override
          public void onBackPressed() {
            DelegatingFbFragmentFrameworkActivity.super.onBackPressed();
          }

          @Override
          public void onConfigurationChanged(Configuration newConfig) {
            DelegatingFbFragmentFrameworkActivity.super.onConfigurationChanged(newConfig);
          }

          @Override
          public FbInjector getInjector() {
            return DelegatingFbFragmentFrameworkActivity.super.getInjector();
          }

          @SuppressWarnings("unchecked")
          @Override
          public <T extends View> T getView(int resourceId) {
            // The unchecked cast only restates the generic type the caller asked for; a view of a
            // different class would fail where the result is used, not here.
            return (T) DelegatingFbFragmentFrameworkActivity.super.getView(resourceId);
          }

          @Override
          public <T extends View> Optional<T> getOptionalView(int resourceId) {
            // getOptionalView is not overridden in this class, so callers on the activity reach
            // the inherited version directly; this entry is for the delegate.
            return DelegatingFbFragmentFrameworkActivity.super.getOptionalView(resourceId);
          }

          @Override
          public void addFragment(@Nullable String tag, Fragment fragment) {
            DelegatingFbFragmentFrameworkActivity.super.addFragment(tag, fragment);
          }

          @Override
          public Set<FbActivityListener> getListeners() {
            return DelegatingFbFragmentFrameworkActivity.super.getListeners();
          }

          @Override
          public void registerDisposable(ListenableDisposable disposable) {
            DelegatingFbFragmentFrameworkActivity.super.registerDisposable(disposable);
          }

          @Override
          public void closeOptionsMenu() {
            // closeOptionsMenu and supportInvalidateOptionsMenu are not overridden here, so these
            // entries only give the delegate a route to the inherited versions.
            DelegatingFbFragmentFrameworkActivity.super.closeOptionsMenu();
          }

          @Override
          public boolean onCreateOptionsMenu(Menu menu) {
            return DelegatingFbFragmentFrameworkActivity.super.onCreateOptionsMenu(menu);
          }

          @Override
          public boolean onPrepareOptionsMenu(Menu menu) {
            return DelegatingFbFragmentFrameworkActivity.super.onPrepareOptionsMenu(menu);
          }

          @Override
          public boolean onOptionsItemSelected(MenuItem item) {
            return DelegatingFbFragmentFrameworkActivity.super.onOptionsItemSelected(item);
          }

          @Override
          public void supportInvalidateOptionsMenu() {
            DelegatingFbFragmentFrameworkActivity.super.supportInvalidateOptionsMenu();
          }

          @Override
          public void setProperty(Object key, Object value) {
            DelegatingFbFragmentFrameworkActivity.super.setProperty(key, value);
          }

          @Override
          public Object getProperty(Object key) {
            return DelegatingFbFragmentFrameworkActivity.super.getProperty(key);
          }

          @Override
          public void onAttachedToWindow() {
            DelegatingFbFragmentFrameworkActivity.super.onAttachedToWindow();
          }

          @Override
          public FragmentManager getSupportFragmentManager() {
            return DelegatingFbFragmentFrameworkActivity.super.getSupportFragmentManager();
          }

          @Override
          public void onAttachFragment(Fragment fragment) {
            DelegatingFbFragmentFrameworkActivity.super.onAttachFragment(fragment);
          }

          @Override
          public void onSaveInstanceState(Bundle outState) {
            DelegatingFbFragmentFrameworkActivity.super.onSaveInstanceState(outState);
          }

          @Override
          public void onWindowFocusChanged(boolean hasFocus) {
            DelegatingFbFragmentFrameworkActivity.super.onWindowFocusChanged(hasFocus);
          }

          @Override
          public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            DelegatingFbFragmentFrameworkActivity.super.onCreateContextMenu(menu, v, menuInfo);
          }

          @Override
          public boolean onContextItemSelected(MenuItem item) {
            return DelegatingFbFragmentFrameworkActivity.super.onContextItemSelected(item);
          }

          @Override
          public boolean dispatchKeyEvent(KeyEvent event) {
            return DelegatingFbFragmentFrameworkActivity.super.dispatchKeyEvent(event);
          }

          @Override
          public Window getWindow() {
            return DelegatingFbFragmentFrameworkActivity.super.getWindow();
          }

          @Override
          public void setContentView(int layoutResID) {
            DelegatingFbFragmentFrameworkActivity.super.setContentView(layoutResID);
          }

          @Override
          public Intent getIntent() {
            return DelegatingFbFragmentFrameworkActivity.super.getIntent();
          }

          @Override
          public void setIntent(Intent newIntent) {
            DelegatingFbFragmentFrameworkActivity.super.setIntent(newIntent);
          }

          @Override
          public String getString(int resId) {
            // getString is not overridden in this class; the delegate uses this to read strings
            // without going through its own routing.
            return DelegatingFbFragmentFrameworkActivity.super.getString(resId);
          }

          @Override
          public Resources getResources() {
            return DelegatingFbFragmentFrameworkActivity.super.getResources();
          }

          @Override
          public void startActivity(Intent intent) {
            DelegatingFbFragmentFrameworkActivity.super.startActivity(intent);
          }

          @Override
          public void setRequestedOrientation(int requestedOrientation) {
            DelegatingFbFragmentFrameworkActivity.super.setRequestedOrientation(requestedOrientation);
          }

          @Override
          public MenuInflater getMenuInflater() {
            return DelegatingFbFragmentFrameworkActivity.super.getMenuInflater();
          }

          @Override
          public boolean hasWindowFocus() {
            return DelegatingFbFragmentFrameworkActivity.super.hasWindowFocus();
          }

          @Override
          public void addActivityListener(FbActivityListener listener) {
            DelegatingFbFragmentFrameworkActivity.super.addActivityListener(listener);
          }

          @Override
          public void finishFromChild(Activity child) {
            DelegatingFbFragmentFrameworkActivity.super.finishFromChild(child);
          }

          @Override
          public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
            // Paired with onActivityResult below, so a delegate that starts activities from
            // fragments can still let the inherited result handling see the reply.
            DelegatingFbFragmentFrameworkActivity.super.startActivityFromFragment(fragment, intent, requestCode);
          }

          @Override
          public void onActivityResult(int requestCode, int resultCode, Intent extras) {
            DelegatingFbFragmentFrameworkActivity.super.onActivityResult(requestCode, resultCode, extras);
          }
        });
  }

  @Override
  protected void onBeforeActivityCreate(Bundle savedInstanceState) {
    // The inherited create flow may call this hook, and the override sends it to the delegate,
    // which decides whether to continue into the superclass through the handle.
    mDelegate.onBeforeActivityCreate(savedInstanceState);
  }

  @Override
  protected void onActivityCreate(Bundle savedInstanceState) {
    mDelegate.onActivityCreate(savedInstanceState);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    // Android requires onPostCreate, onStart, onResume, onPause, onStop and onDestroy to reach the
    // platform's own implementation; if the delegate never calls the handle's version, the
    // framework throws SuperNotCalledException.
    mDelegate.onPostCreate(savedInstanceState);
  }

  @Override
  protected void onStart() {
    // Lifecycle ordering is the framework's: these forwards add no sequencing of their own, so the
    // delegate sees calls in the order Android issues them.
    mDelegate.onStart();
  }

  @Override
  protected void onActivityNewIntent(Intent newIntent) {
    mDelegate.onActivityNewIntent(newIntent);
  }

  @Override
  protected void onStop() {
    mDelegate.onStop();
  }

  @Override
  protected void onPause() {
    mDelegate.onPause();
  }

  @Override
  protected void onResume() {
    mDelegate.onResume();
  }

  @Override
  protected void onDestroy() {
    mDelegate.onDestroy();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The return value tells the framework whether the event was consumed; returning false without
    // calling the handle skips the inherited dispatch to the window and views.
    return mDelegate.dispatchTouchEvent(ev);
  }

  @Override
  public void onUserInteraction() {
    mDelegate.onUserInteraction();
  }

  @Override
  public boolean handleServiceException(Exception e) {
    return mDelegate.handleServiceException(e);
  }

  @Override
  public boolean onSearchRequested() {
    return mDelegate.onSearchRequested();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Key handling returns the same consumption flag; a delegate returning true for a key stops
    // the framework's default handling of that key.
    return mDelegate.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return mDelegate.onKeyUp(keyCode, event);
  }

  @Override
  public void finish() {
    // Routing finish through the delegate means any code that calls finish on this activity,
    // including the superclass, can be intercepted.
    mDelegate.finish();
  }

  @Override
  public void finishFromChild(Activity child) {
    mDelegate.finishFromChild(child);
  }

  @Override
  public void onContentChanged() {
    mDelegate.onContentChanged();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // The platform treats a null dialog from onCreateDialog as nothing to show, so the delegate
    // may return null for ids it does not recognise.
    return mDelegate.onCreateDialog(id);
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    mDelegate.onPrepareDialog(id, dialog);
  }

  /**
   * If the delegate does not pass through to the handle, the default back behaviour of finishing
   * the activity is skipped.
   */
  @Override
  public void onBackPressed() {
    mDelegate.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    mDelegate.onConfigurationChanged(newConfig);
  }

  @Override
  public FbInjector getInjector() {
    // Dependency lookups made through this activity go to whatever injector the delegate returns,
    // which may differ from the inherited one.
    return mDelegate.getInjector();
  }

  @Override
  protected <T extends View> T getView(int resourceId) {
    // The protected view lookup is forwarded like the others; the generic type is inferred from
    // the caller's assignment.
    return mDelegate.getView(resourceId);
  }

  @Override
  public void addFragment(@Nullable String tag, Fragment fragment) {
    mDelegate.addFragment(tag, fragment);
  }

  @Override
  protected Set<FbActivityListener> getListeners() {
    // The listener set is whatever the delegate returns, so listeners added via
    // addActivityListener on the handle only appear here if the delegate returns the inherited
    // set.
    return mDelegate.getListeners();
  }

  @Override
  public void registerDisposable(ListenableDisposable disposable) {
    mDelegate.registerDisposable(disposable);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return mDelegate.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return mDelegate.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return mDelegate.onOptionsItemSelected(item);
  }

  @Override
  public void setProperty(Object key, Object value) {
    // Key-value storage on the activity is held wherever the delegate keeps it; setProperty and
    // getProperty must agree on the same store for values to round-trip.
    mDelegate.setProperty(key, value);
  }

  @Override
  public Object getProperty(Object key) {
    return mDelegate.getProperty(key);
  }

  @Override
  public void onAttachedToWindow() {
    mDelegate.onAttachedToWindow();
  }

  @Override
  public FragmentManager getSupportFragmentManager() {
    // Fragment transactions use the manager the delegate returns; addFragment and onAttachFragment
    // should see the same manager to stay consistent.
    return mDelegate.getSupportFragmentManager();
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    mDelegate.onAttachFragment(fragment);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The platform's onSaveInstanceState stores view hierarchy state; skipping the handle's
    // version loses that state across recreation.
    mDelegate.onSaveInstanceState(outState);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    mDelegate.onWindowFocusChanged(hasFocus);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    mDelegate.onCreateContextMenu(menu, v, menuInfo);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    return mDelegate.onContextItemSelected(item);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    return mDelegate.dispatchKeyEvent(event);
  }

  @Override
  public Window getWindow() {
    // getWindow is also used by the platform and inherited code; the delegate should return the
    // real window unless it deliberately wraps it.
    return mDelegate.getWindow();
  }

  @Override
  public void setContentView(int layoutResID) {
    mDelegate.setContentView(layoutResID);
  }

  @Override
  public Intent getIntent() {
    // getIntent and setIntent are both forwarded, so the intent seen by callers is whatever the
    // delegate stores and returns.
    return mDelegate.getIntent();
  }

  @Override
  public void setIntent(Intent newIntent) {
    mDelegate.setIntent(newIntent);
  }

  @Override
  public Resources getResources() {
    // Resources lookups, including those made by the platform on this activity, go through the
    // delegate.
    return mDelegate.getResources();
  }

  @Override
  public void startActivity(Intent intent) {
    mDelegate.startActivity(intent);
  }

  @Override
  public void setRequestedOrientation(int requestedOrientation) {
    mDelegate.setRequestedOrientation(requestedOrientation);
  }

  @Override
  public MenuInflater getMenuInflater() {
    return mDelegate.getMenuInflater();
  }

  @Override
  public boolean hasWindowFocus() {
    // Window focus state comes from the delegate's answer rather than directly from the platform.
    return mDelegate.hasWindowFocus();
  }

  @Override
  public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
    mDelegate.startActivityFromFragment(fragment, intent, requestCode);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent extras) {
    // Results for requests started here or from fragments arrive through the delegate; passing
    // through to the handle lets the inherited code route them onward.
    mDelegate.onActivityResult(requestCode, resultCode, extras);
  }
}
