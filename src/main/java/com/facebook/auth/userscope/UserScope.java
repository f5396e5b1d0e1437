package com.facebook.auth.userscope;

import com.google.common.collect.Maps;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

import java.util.Map;

import javax.annotation.concurrent.GuardedBy;

/**
 * Keeps one instance of each {@link UserScoped} binding for the logged-in user until clear(),
 * which the logout runs. A null (no user to make it for) is not kept.
 */
public class UserScope implements Scope {
  @GuardedBy("this")
  private final Map<Key<?>, Object> mInstances = Maps.newHashMap();

  @Override
  public <T> Provider<T> scope(final Key<T> key, final Provider<T> unscoped) {
    return new Provider<T>() {
      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        synchronized (UserScope.this) {
          T instance = (T) mInstances.get(key);
          if (instance == null) {
            instance = unscoped.get();
            if (instance != null) {
              mInstances.put(key, instance);
            }
          }
          return instance;
        }
      }
    };
  }

  /**
   * Drops the instances of the user who is logging out.
   */
  public synchronized void clear() {
    mInstances.clear();
  }
}
