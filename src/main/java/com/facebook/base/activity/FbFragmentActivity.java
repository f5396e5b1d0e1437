package com.facebook.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.common.activitylistener.FbActivityListener;
import com.facebook.common.dispose.DisposableContextHelper;
import com.facebook.common.dispose.ListenableDisposable;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.inject.FbInjector;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Base of the app's activities. It tells the FbActivityListeners (those bound in the injector and
 * those added to it) of its lifecycle, splits creation into the onBeforeActivityCreate and
 * onActivityCreate hooks and new intents into onActivityNewIntent, and disposes what was
 * registered with it when it is destroyed.
 */
public class FbFragmentActivity extends FragmentActivity {
  private final Set<FbActivityListener> mListeners = Sets.newLinkedHashSet();
  private final Map<Object, Object> mProperties = Maps.newHashMap();
  private DisposableContextHelper mDisposableContextHelper;

  /**
   * Runs the listeners' onBeforeSuperOnCreate and onBeforeActivityCreate before the framework's
   * onCreate, then onActivityCreate. A listener that finishes the activity keeps onActivityCreate
   * from running, so it builds no UI.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    FbInjector injector = getInjector();
    mListeners.addAll(injector.getSet(FbActivityListener.class));
    mDisposableContextHelper =
        new DisposableContextHelper(injector.getInstance(AndroidThreadUtil.class));
    for (FbActivityListener listener : getListeners()) {
      listener.onBeforeSuperOnCreate(this, savedInstanceState);
    }
    onBeforeActivityCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
    if (!isFinishing()) {
      onActivityCreate(savedInstanceState);
    }
  }

  protected void onBeforeActivityCreate(Bundle savedInstanceState) {
  }

  protected void onActivityCreate(Bundle savedInstanceState) {
  }

  @Override
  protected final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    onActivityNewIntent(intent);
  }

  /**
   * Called with each new intent; getIntent() still returns the earlier one unless this calls
   * setIntent.
   */
  protected void onActivityNewIntent(Intent intent) {
  }

  @Override
  protected void onResume() {
    super.onResume();
    for (FbActivityListener listener : getListeners()) {
      listener.onActivated(this);
    }
    for (FbActivityListener listener : getListeners()) {
      listener.onResume(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    for (FbActivityListener listener : getListeners()) {
      listener.onPause(this);
    }
  }

  @Override
  protected void onDestroy() {
    if (mDisposableContextHelper != null) {
      mDisposableContextHelper.dispose();
    }
    for (FbActivityListener listener : getListeners()) {
      listener.onDestroy(this);
    }
    super.onDestroy();
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    for (FbActivityListener listener : getListeners()) {
      listener.onUserInteraction(this);
    }
  }

  /**
   * @return whether the activity handled the failure of a service operation it started; this one
   *     handles none
   */
  public boolean handleServiceException(Exception e) {
    return false;
  }

  public FbInjector getInjector() {
    return FbInjector.get(this);
  }

  /**
   * The view with this id, which must exist.
   */
  @SuppressWarnings("unchecked")
  protected <T extends View> T getView(int id) {
    View view = findViewById(id);
    Preconditions.checkState(view != null, "No view with id %s", id);
    return (T) view;
  }

  @SuppressWarnings("unchecked")
  protected <T extends View> Optional<T> getOptionalView(int id) {
    return Optional.fromNullable((T) findViewById(id));
  }

  public void addFragment(@Nullable String tag, Fragment fragment) {
    getSupportFragmentManager().beginTransaction().add(fragment, tag).commit();
  }

  protected Set<FbActivityListener> getListeners() {
    return ImmutableSet.copyOf(mListeners);
  }

  protected void addActivityListener(FbActivityListener listener) {
    mListeners.add(listener);
  }

  /**
   * Disposes the disposable when this activity is destroyed.
   */
  public void registerDisposable(ListenableDisposable disposable) {
    mDisposableContextHelper.registerDisposable(disposable);
  }

  public void setProperty(Object key, Object value) {
    mProperties.put(key, value);
  }

  public Object getProperty(Object key) {
    return mProperties.get(key);
  }
}
