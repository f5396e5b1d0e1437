/*
 * Robolectric tests of springs created by the injected SpringSystem. Setting an end value moves a
 * spring over main-looper frames and reports activate, a series of updates and rest to its
 * listeners. Overshoot clamping keeps a bouncy spring from passing its end value. Recorder logs
 * every listener call and the value at each update, and runFrames drains the main looper so every
 * queued frame runs.
 */
package com.facebook.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpringTest {

  /** Light friction, so a free spring swings past its end value. */
  private static final SpringConfig BOUNCY = SpringConfig.fromQcTensionAndFriction(40, 3);

  /** Records the listener calls of a spring, with the value at each update. */
  private static class Recorder extends SimpleSpringListener {
    /**
     * Listener calls in order: "activate", "update" or "rest".
     */
    final List<String> mCalls = new ArrayList<String>();
    /**
     * getCurrentValue at each update, in frame order.
     */
    final List<Double> mValues = new ArrayList<Double>();

    @Override
    public void onSpringActivate(Spring spring) {
      mCalls.add("activate");
    }

    @Override
    public void onSpringUpdate(Spring spring) {
      mCalls.add("update");
      mValues.add(spring.getCurrentValue());
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      mCalls.add("rest");
    }
  }

  private static Spring createSpring(Recorder recorder) {
    SpringSystem springSystem =
        FbInjector.get(RuntimeEnvironment.getApplication()).getInstance(SpringSystem.class);
    // addListener returns the spring itself, which lets the caller chain it.
    return springSystem.createSpring().addListener(recorder);
  }

  /** Runs the UI thread's frames until no spring moves. */
  private static void runFrames() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aNewEndValueMovesTheSpringFrameByFrameUntilItRestsThere() {
    Recorder recorder = new Recorder();
    Spring spring = createSpring(recorder);

    spring.setEndValue(100);
    // setEndValue alone gives no update; values only come once the frames run.
    assertTrue(recorder.mValues.isEmpty());
    runFrames();

    List<Double> values = recorder.mValues;
    // More than ten updates shows the spring moved over many frames rather than jumping to its
    // end.
    assertTrue(values.size() > 10);
    // The first value is above 0 but below the one halfway through, so the spring climbs gradually
    // toward 100.
    assertTrue(values.get(0) > 0 && values.get(0) < values.get(values.size() / 2));
    // Zero tolerance: at rest the value is exactly the end value.
    assertEquals(100, spring.getCurrentValue(), 0);
    assertEquals(100, values.get(values.size() - 1), 0);
    assertTrue(spring.isAtRest());
    assertEquals("activate", recorder.mCalls.get(0));
    // Exactly one activate, coming first, and exactly one rest, coming last, with all updates
    // between them.
    assertEquals(1, Collections.frequency(recorder.mCalls, "activate"));
    assertEquals(1, Collections.frequency(recorder.mCalls, "rest"));
    assertEquals("rest", recorder.mCalls.get(recorder.mCalls.size() - 1));
  }

  @Test
  public void overshootClampingStopsTheSpringAtItsEndValue() {
    Recorder free = new Recorder();
    Recorder clamped = new Recorder();
    // Both springs get the same config and end value, so the only difference is clamping; one
    // runFrames moves both.
    createSpring(free).setSpringConfig(BOUNCY).setEndValue(1);
    Spring clampedSpring = createSpring(clamped).setSpringConfig(BOUNCY)
        .setOvershootClampingEnabled(true)
        .setEndValue(1);
    runFrames();

    // The free spring passes 1 by more than 10 percent, while the clamped spring's greatest value
    // is exactly 1.
    assertTrue(Collections.max(free.mValues) > 1.1);
    assertEquals(1, Collections.max(clamped.mValues), 0);
    assertTrue(clampedSpring.isAtRest());
    assertEquals(1, clampedSpring.getCurrentValue(), 0);
  }
}
