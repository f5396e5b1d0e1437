/*
 * Builds UnifiedSpringUtil for the injector from the injected SpringSystem; the constructor then
 * creates and maps its named springs in that system.
 */
package com.facebook.dash.common.util;

import com.facebook.inject.AbstractProvider;
import com.facebook.springs.SpringSystem;

public final class UnifiedSpringUtilAutoProvider extends AbstractProvider<UnifiedSpringUtil> {
  @Override
  public UnifiedSpringUtil get() {
    return new UnifiedSpringUtil(
        getInstance(SpringSystem.class));
  }
}
