/*
 * Cubic easing curves: time is normalized by duration, cubed, scaled by change and offset by
 * start.
 */
package com.facebook.widget.images.zoomableimageview.easing;

/**
 * Example: start 10 and change 20 at time==duration give 30.
 */
public class Cubic implements Easing {

	@Override
	public double easeOut(double time, double start, double change, double duration) {
		// Shifts normalized time to t-1, so t 0.5 gives 0.875 of the change.
		return change * ((time = time / duration - 1.0) * time * time + 1.0) + start;
	}

	@Override
	public double easeIn(double time, double start, double change, double duration) {
		return change * (time /= duration) * time * time + start;
	}

	@Override
	public double easeInOut(double time, double start, double change, double duration) {
		// Time is measured in half-durations, so the first half eases in and the second half eases
		// out.
		if ((time /= duration / 2.0) < 1) {
			return change / 2.0 * time * time * time + start;
		} else {
			return change / 2.0 * ((time -= 2.0) * time * time + 2) + start;
		}
	}
}
