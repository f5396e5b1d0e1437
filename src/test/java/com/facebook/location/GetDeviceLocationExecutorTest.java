/*
 * Drives GetDeviceLocationExecutor with fixes pushed through Robolectric's shadow LocationManager
 * and time advanced on the main looper. Each test submits a LocateUserOperation, feeds fixes with
 * a chosen provider, accuracy and age, and checks when it finishes, what it returns, whether it
 * timed out and which progress reports reached mCallback. Later submits with a zero timeout show a
 * request answering at once from a fix seen earlier.
 */
package com.facebook.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.fbservice.service.BlueServiceProgressCallback;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.inject.FbInjector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetDeviceLocationExecutorTest {

  private final Context mContext = RuntimeEnvironment.getApplication();
  /**
   * Collects every progress report in order, so counts and indices below refer to successive
   * fixes.
   */
  private final List<OperationResult> mProgress = new ArrayList<OperationResult>();
  private final BlueServiceProgressCallback mCallback = new BlueServiceProgressCallback() {
    @Override
    public void onOperationProgress(OperationResult progress) {
      mProgress.add(progress);
    }
  };
  private ShadowLocationManager mLocationManager;
  private GetDeviceLocationExecutor mExecutor;

  @Before
  public void setUp() {
    mLocationManager =
        shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));
    // Both providers are enabled so fixes from either are delivered.
    mLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    mLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    // Taken from the app's injector, so the same executor serves every submit within a test.
    mExecutor = FbInjector.get(mContext).getInstance(GetDeviceLocationExecutor.class);
  }

  @Test
  public void finishesWithTheFirstFixThatIsGoodEnoughAndReportsEachBetterFix() throws Exception {
    GetDeviceLocationExecutor.LocateUserOperation operation =
        mExecutor.submit(GetDeviceLocationParams.defaultParams(), mCallback);
    // Runs posted work so the request is listening before the first fix arrives.
    idleFor(0);

    // Too coarse to finish with (the default asks for 100 m), but it is progress.
    mLocationManager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 500, 0.0, 1000));
    idleFor(500);
    // After 500 ms it is still running, having reported the coarse fix as one progress entry.
    assertFalse(operation.isDone());
    assertEquals(1, mProgress.size());

    // A fresh 30 m fix is within the 100 m asked for, so it ends the operation.
    mLocationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 30, 0.01, 0));
    idleFor(0);
    Location result = operation.get();
    assertEquals(LocationManager.GPS_PROVIDER, result.getProvider());
    assertEquals(30, result.getAccuracy(), 0);
    // The finishing fix is reported too, as a second, successful progress entry.
    assertEquals(2, mProgress.size());
    assertTrue(mProgress.get(1).isSuccess());
    assertFalse(operation.getTimedOut());
  }

  @Test
  public void timeoutFinishesWithTheBestFixSoFarWhichTheNextRequestStartsFrom() throws Exception {
    GetDeviceLocationExecutor.LocateUserOperation operation =
        mExecutor.submit(GetDeviceLocationParams.defaultParams(), mCallback);
    idleFor(0);
    mLocationManager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 500, 0.0, 1000));
    // Still running after 4000 ms; it ends, timed out, by 5000 ms with the 500 m fix, the best it
    // had.
    idleFor(4000);
    assertFalse(operation.isDone());
    idleFor(1000);
    assertEquals(500, operation.get().getAccuracy(), 0);
    assertTrue(operation.getTimedOut());

    // A zero timeout answers at once from what earlier requests found.
    GetDeviceLocationExecutor.LocateUserOperation next = mExecutor.submit(
        GetDeviceLocationParams.builder().setTimeoutMs(0).build(), null);
    // A zero timeout returns at once with the 500 m fix seen by the earlier request.
    assertEquals(500, next.get().getAccuracy(), 0);

    // A fix past the hard age limit is never the answer.
    GetDeviceLocationExecutor.LocateUserOperation stale = mExecutor.submit(
        GetDeviceLocationParams.builder().setTimeoutMs(0).setHardAgeLimitMs(500).build(), null);
    // The only fix was stamped at least 1000 ms old, past the 500 ms limit, so the answer is null.
    assertEquals(null, stale.get());
  }

  private static Location fix(String provider, float accuracy, double latitude, long ageMs) {
    Location location = new Location(provider);
    location.setLatitude(latitude);
    location.setLongitude(0);
    location.setAccuracy(accuracy);
    // Stamped ageMs before the current wall-clock time.
    location.setTime(System.currentTimeMillis() - ageMs);
    return location;
  }

  private static void idleFor(long ms) {
    // Advances the main looper's clock by ms and runs whatever falls due, including timeouts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }
}
