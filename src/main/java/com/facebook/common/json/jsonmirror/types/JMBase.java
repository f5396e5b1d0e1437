package com.facebook.common.json.jsonmirror.types;

/**
 * Base of the JSON mirror types, such as JMString.
 */
public abstract class JMBase {
}
