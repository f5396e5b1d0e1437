package com.facebook.widget.images.zoomableimageview.easing;

/**
 * An easing curve: the value at a time, moving from start by the change over the duration.
 */
public interface Easing {

	double easeOut(double time, double start, double change, double duration);

	double easeIn(double time, double start, double change, double duration);

	double easeInOut(double time, double start, double change, double duration);
}
