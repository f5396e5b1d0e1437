package com.facebook.common.process;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a library module: the processes of the app whose injectors may hold it. The module lists
 * that the manifest loader reads per process (injector_manifest_modules) follow it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Multiprocess {
  Affinity affinity();

  enum Affinity {
    /** Only the default process, which owns the app's databases. */
    DefaultProcessOnly,
    /** Any process of the app. */
    Multiple,
  }
}
