package com.facebook.widget;

/**
 * Something that places and transforms a view, such as {@link ViewTransform}.
 */
public interface PositionableView {
}
