package com.facebook.gk;

import com.google.common.collect.ImmutableSet;

/**
 * Names the gatekeepers a part of the app reads. Each is contributed to the GatekeeperSetProvider
 * multibinding that GkModule declares.
 */
public interface GatekeeperSetProvider {
  ImmutableSet<String> getGatekeeperSet();
}
