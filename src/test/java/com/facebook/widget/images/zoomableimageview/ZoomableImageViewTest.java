/*
 * Robolectric tests of ZoomableImageView gestures on a 200x100 bitmap in a 400x400 view. A double
 * tap zooms to 3x about the tap point and a second one zooms back out. A pinch zooms about its
 * focus, and a single tap reports its place on the photo as fractions. A drag pans a zoomed photo
 * only as far as its edges. Events go in through onTouchEvent via touch and doubleTap, the main
 * looper is advanced so delayed gesture work runs, and results are read from getScale,
 * getBitmapRect and the listener's log in mEvents.
 */
package com.facebook.widget.images.zoomableimageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZoomableImageViewTest {

  /**
   * Listener calls in order: "start", "complete", and "tap" followed by the relative point.
   */
  private final List<String> mEvents = new ArrayList<String>();
  private ZoomableImageView mView;

  @Before
  public void setUp() {
    mView = new ZoomableImageView(RuntimeEnvironment.getApplication(), null);
    // A 200x100 photo fits a 400x400 view at twice its size, centred: (0,100)-(400,300).
    mView.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
    mView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    mView.layout(0, 0, 400, 400);
    mView.addListener(new ZoomableImageView.ZoomableImageViewListener() {
      public void onLongPress(PointF absPosition, PointF relativePosition) {}
      public void onSingleTap(PointF absPosition, PointF relativePosition) {
        mEvents.add("tap " + relativePosition);
      }
      public void onMatrixChanged(Matrix matrix) {}
      public void onZoomStart() {
        mEvents.add("start");
      }
      public void onZoomComplete() {
        mEvents.add("complete");
      }
    });
  }

  @Test
  public void aDoubleTapZoomsInAboutTheTapAndASecondZoomsOut() {
    assertRect(mView.getBitmapRect(), 0, 100, 400, 300);
    doubleTap(100, 200);
    // Scale 3 is relative to the fitted size, so the 400x200 photo becomes 1200x600.
    assertEquals(3f, mView.getScale(), 0.001f);
    // Zoomed about (100, 200): x runs from -200 to 1000, and the photo fills the view's height.
    assertRect(mView.getBitmapRect(), -200, -100, 1000, 500);
    // One animated zoom gives exactly one start and one complete.
    assertEquals(List.of("start", "complete"), mEvents);

    doubleTap(100, 200);
    // A double tap while zoomed goes back to scale 1 and the fitted rectangle.
    assertEquals(1f, mView.getScale(), 0.001f);
    assertRect(mView.getBitmapRect(), 0, 100, 400, 300);
  }

  @Test
  public void aPinchZoomsAboutItsFocusAndTheNextDoubleTapZoomsOut() {
    touch(MotionEvent.ACTION_DOWN, 150);
    // Pointer index 1 goes into the action's index bits. The two pointers sit at x 150 and 250,
    // and touch puts every pointer at y 200.
    touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250);
    touch(MotionEvent.ACTION_MOVE, 100, 300);
    // Both pointers move apart about x 200, so the focus stays at (200, 200).
    touch(MotionEvent.ACTION_MOVE, 0, 400);
    touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 400);
    touch(MotionEvent.ACTION_UP, 0);
    // The fingers' span doubled about (200, 200).
    assertEquals(2f, mView.getScale(), 0.001f);
    // About (200,200) at 2x: left = 200 - 2*200 = -200 and top = 200 - 2*(200-100) = 0.
    assertRect(mView.getBitmapRect(), -200, 0, 600, 400);

    doubleTap(200, 200);
    // From 2x a double tap returns to 1 instead of zooming to 3.
    assertEquals(1f, mView.getScale(), 0.001f);
  }

  @Test
  public void aSingleTapGivesThePlaceOnThePhoto() {
    long now = SystemClock.uptimeMillis();
    mView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 150, 0));
    mView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 150, 0));
    // Idling 500 ms lets delayed tap handling run. The reported point is ((300-0)/400,
    // (150-100)/200) = (0.75, 0.25).
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(List.of("tap PointF(0.75, 0.25)"), mEvents);
  }

  @Test
  public void aDragPansAZoomedPhotoNoFurtherThanItsEdges() {
    // At the fitted size the photo is exactly as wide as the view, so it cannot scroll
    // horizontally.
    assertFalse(mView.canScroll(1));
    mView.zoomTo(3f);
    assertTrue(mView.canScroll(1));
    assertTrue(mView.canScroll(-1));
    long now = SystemClock.uptimeMillis();
    mView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
    mView.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 250, 150, 0));
    mView.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 200, 100, 0));
    // Zoomed about the centre the photo spans (-400,-100)-(800,500); the drag moves it up-left.
    assertRect(mView.getBitmapRect(), -500, -200, 700, 400);
    mView.onTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, -900, -900, 0));
    // The huge drag stops once the right edge reaches the view's right at 400. The bottom was
    // already at 400, so y does not change.
    assertRect(mView.getBitmapRect(), -800, -200, 400, 400);
    // At the right limit the photo can no longer scroll in the positive direction.
    assertFalse(mView.canScroll(1));
  }

  private static void assertRect(RectF rect, float left, float top, float right, float bottom) {
    // Rounds to whole pixels and compares strings, so small float errors do not fail the test.
    assertEquals(new RectF(left, top, right, bottom).toString(),
        new RectF(Math.round(rect.left), Math.round(rect.top),
            Math.round(rect.right), Math.round(rect.bottom)).toString());
  }

  /**
   * Builds one event with a pointer per x. Pointer ids match their indexes, and every pointer sits
   * at y 200.
   */
  private void touch(int action, float... xs) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
    for (int i = 0; i < xs.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xs[i];
      coords[i].y = 200;
    }
    long now = SystemClock.uptimeMillis();
    mView.onTouchEvent(MotionEvent.obtain(now, now, action, xs.length, properties, coords,
        0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
  }

  private void doubleTap(float x, float y) {
    long now = SystemClock.uptimeMillis();
    mView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    mView.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    // The second down comes 100 ms after the first, well within Android's default double-tap
    // timeout.
    mView.onTouchEvent(MotionEvent.obtain(now + 100, now + 100, MotionEvent.ACTION_DOWN, x, y, 0));
    mView.onTouchEvent(MotionEvent.obtain(now + 100, now + 110, MotionEvent.ACTION_UP, x, y, 0));
    // Advances the main looper 500 ms so delayed tap handling and any posted zoom steps run before
    // the test reads the result.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }
}
