package com.facebook.common.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose JSON deserializer is an FbJsonDeserializer with a schema of its fields,
 * named in its @JsonDeserialize.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface AutoGenJsonDeserializer {
}
