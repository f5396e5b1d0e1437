package com.facebook.http.annotations;

import com.facebook.http.config.PlatformAppHttpConfig;
import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the HTTP config of the server config's production servers.
 */
@TargetType(PlatformAppHttpConfig.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ProductionPlatformAppHttpConfig {
}
