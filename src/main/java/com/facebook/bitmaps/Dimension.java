/*
 * Immutable pair of pixel sizes; the constructor takes width first.
 */
package com.facebook.bitmaps;

public class Dimension {
    public final int height;
    public final int width;

    public Dimension(int width, int height) {
        this.height = height;
        this.width = width;
    }
}
