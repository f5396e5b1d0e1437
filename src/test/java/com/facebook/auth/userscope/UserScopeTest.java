/*
 * Checks UserScope through an injector with a single module that binds a String provider in that
 * scope. The provider's result depends on the user held in a one-element array and counts each
 * non-null value it makes. The checks show that null is not kept, a value is reused until clear,
 * and clear forces a new one.
 */
package com.facebook.auth.userscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.facebook.inject.AbstractModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.inject.FbInjector;
import com.facebook.inject.FbInjectorImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UserScopeTest {

  @Test
  public void aUserScopedInstanceIsKeptUntilTheScopeIsClearedAndNullIsNotKept() {
    final UserScope userScope = new UserScope();
    final AtomicInteger made = new AtomicInteger();
    // An array, so the provider's anonymous class can see the changes made below.
    final Object[] user = {null};
    FbInjector injector = new FbInjectorImpl(RuntimeEnvironment.getApplication(), Arrays.asList(
        new AbstractModule() {
          @Override
          protected void configure() {
            bindScope(UserScoped.class, userScope);
            bind(String.class).toProvider(new AbstractProvider<String>() {
              @Override
              public String get() {
                // Gives null while there is no user; otherwise the user and a running count, such
                // as "ann#1" on the first non-null call.
                return user[0] == null ? null : user[0] + "#" + made.incrementAndGet();
              }
            }).in(UserScoped.class);
          }
        }));

    // The null is not kept: the next call reaches the provider again and returns "ann#1".
    assertNull(injector.getInstance(String.class));
    user[0] = "ann";
    String ann = injector.getInstance(String.class);
    assertEquals("ann#1", ann);
    assertSame(ann, injector.getInstance(String.class));

    userScope.clear();
    assertNotSame(ann, injector.getInstance(String.class));
    // Two values made, "ann#1" and one after the clear; the null call does not count.
    assertEquals(2, made.get());
  }
}
