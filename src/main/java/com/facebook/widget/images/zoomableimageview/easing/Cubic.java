package com.facebook.widget.images.zoomableimageview.easing;

/**
 * Here end is the change added to start. Example: start 10, end 20 at time==duration gives 30.
 */
public class Cubic implements Easing {

	@Override
	public double easeOut(double time, double start, double end, double duration) {
		return end * ((time = time / duration - 1.0) * time * time + 1.0) + start;
	}

	@Override
	public double easeIn(double time, double start, double end, double duration) {
		return end * (time /= duration) * time * time + start;
	}

	@Override
	public double easeInOut(double time, double start, double end, double duration) {
		if ((time /= duration / 2.0) < 1) {
			return end / 2.0 * time * time * time + start;
		} else {
			return end / 2.0 * ((time -= 2.0) * time * time + 2) + start;
		}
	}
}
