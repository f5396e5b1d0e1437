/*
 * Stand-in for the support library's ViewCompat: the served support-v4 (r7) lacks the layer
 * members that the app calls (LAYER_TYPE_*, getLayerType, setLayerType). It takes the place of
 * r7's ViewCompat and keeps, beside those, the two members r7's own ViewPager calls. The app
 * runs on API 14 and up, where View has all of them.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;

/**
 * Calls View members through one place, as the support library does.
 */
public class ViewCompat {

  public static final int LAYER_TYPE_NONE = View.LAYER_TYPE_NONE;
  public static final int LAYER_TYPE_SOFTWARE = View.LAYER_TYPE_SOFTWARE;
  public static final int LAYER_TYPE_HARDWARE = View.LAYER_TYPE_HARDWARE;

  public static boolean canScrollHorizontally(View view, int direction) {
    return view.canScrollHorizontally(direction);
  }

  public static int getOverScrollMode(View view) {
    return view.getOverScrollMode();
  }

  public static int getLayerType(View view) {
    return view.getLayerType();
  }

  public static void setLayerType(View view, int layerType, Paint paint) {
    view.setLayerType(layerType, paint);
  }
}
