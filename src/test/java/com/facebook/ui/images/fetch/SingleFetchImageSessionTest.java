/*
 * Robolectric tests of SingleFetchImageSession against a StubApiServer that serves generated PNGs.
 * The first fetch downloads the image and keeps it both in the memory ImageCache and in the main
 * image file cache. Later sessions with the same params find it in memory, while other decoding
 * options decode the stored file instead. A failed download fails the fetch, and the same session
 * succeeds once the file exists. fetch turns the session's callback into a blocking result, and
 * png builds a 40x30 image of one colour.
 */
package com.facebook.ui.images.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.inject.FbInjector;
import com.facebook.stubs.server.StubApiServer;
import com.facebook.ui.images.base.ImageConstants;
import com.facebook.ui.images.cache.ImageCache;
import com.facebook.ui.images.cache.ImageCacheKey;
import com.facebook.ui.media.cache.FileCache;
import com.facebook.ui.media.cache.ImageMainFileCache;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import guava12.util.concurrent.FutureCallback;
import guava12.util.concurrent.MoreExecutors;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode, so bitmaps are really encoded, decoded and scaled; the pixel and size
 * checks rely on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleFetchImageSessionTest {
  private final FbInjector mInjector = FbInjector.get(RuntimeEnvironment.getApplication());
  /**
   * JUnit makes a new test instance for each test, so each test gets its own server, which
   * stopServer stops afterward.
   */
  private final StubApiServer mServer;

  public SingleFetchImageSessionTest() throws Exception {
    mServer = new StubApiServer();
  }

  @After
  public void stopServer() {
    mServer.stop();
  }

  @Test
  public void anImageIsDownloadedOnceThenComesFromMemoryAndFromTheFiles() throws Exception {
    mServer.putFile("images/red.png", png(Color.RED));
    Uri url = Uri.parse("http://" + mServer.getAddress() + "/images/red.png");
    FetchImageParams params = FetchImageParams.newBuilder(url).build();

    SingleFetchImageSession session = createSession(params);
    // Before any fetch the memory cache misses, so getCachedDrawable gives null.
    assertNull(session.getCachedDrawable(40, 30, true, false));
    Bitmap fetched = fetch(session);
    assertEquals(40, fetched.getWidth());
    assertEquals(Color.RED, fetched.getPixel(20, 15));
    // Exactly one file request so far: the image was downloaded once.
    assertEquals(Arrays.asList("images/red.png"), mServer.getFileRequests());
    // Kept in memory and in the image files.
    assertNotNull(mInjector.getInstance(ImageCache.class)
        .getCachedMediaFromMemory(params.getCacheKey()));
    assertNotNull(mInjector.getInstance(FileCache.class, ImageMainFileCache.class)
        .getResource(params.getCacheKey()));

    // Another session gets it from memory.
    SingleFetchImageSession again = createSession(params);
    assertNotNull(again.getCachedDrawable(40, 30, false, false));
    // Fetching again through the new session still needs no request; the final size check below
    // confirms this.
    assertEquals(40, fetch(again).getWidth());

    // Other decoding options miss in memory and decode the file: at most 20x20, so halved.
    ImageCacheKey.Options small = new ImageCacheKey.Options(20, 20,
        ImageCacheKey.Options.DEFAULT_DOWNSCALING_METHOD, true, ImageCacheKey.ImageType.BITMAP);
    Bitmap scaled = fetch(createSession(
        FetchImageParams.newBuilder(url).setCacheOptions(small).build()));
    // At most 20x20 for a 40x30 image: halving gives 20x15, which keeps the aspect ratio.
    assertEquals(20, scaled.getWidth());
    assertEquals(15, scaled.getHeight());
    // Still one request in all, so the scaled fetch read the stored file and not the server.
    assertEquals(1, mServer.getFileRequests().size());
  }

  @Test
  public void aFailedDownloadFailsTheFetchAndIsNotKept() throws Exception {
    // No file is put under this path yet, so the fetch meets an error response from the server.
    Uri url = Uri.parse("http://" + mServer.getAddress() + "/images/late.png");
    SingleFetchImageSession session = createSession(FetchImageParams.newBuilder(url).build());
    try {
      // onFailure completes the future exceptionally, so get throws ExecutionException with the
      // HTTP failure as its cause.
      fetch(session);
      fail();
    } catch (ExecutionException e) {
      assertTrue(e.getCause() instanceof HttpResponseException);
    }
    mServer.putFile("images/late.png", png(Color.GREEN));
    // The same session succeeds once the file exists, so the failed download was not kept.
    assertEquals(Color.GREEN, fetch(session).getPixel(0, 0));
  }

  /** A 40x30 PNG of one colour. */
  private static byte[] png(int color) {
    Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    image.eraseColor(color);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // PNG is lossless, so the colour decodes back exactly and getPixel can compare it to
    // Color.RED.
    image.compress(Bitmap.CompressFormat.PNG, 100, png);
    return png.toByteArray();
  }

  private SingleFetchImageSession createSession(FetchImageParams params) {
    return mInjector.getInstance(FetchImageSessionFactory.class).createSession(params, null);
  }

  private static Bitmap fetch(SingleFetchImageSession session) throws Exception {
    // The app's Guava is moved to the package guava12 in the build, so the test names it there.
    final CompletableFuture<Drawable> result = new CompletableFuture<Drawable>();
    // With a same-thread executor the callback runs on whatever thread finishes the fetch.
    Executor sameThread = MoreExecutors.sameThreadExecutor();
    session.fetchDrawable(false, sameThread, new FutureCallback<Drawable>() {
      @Override
      public void onSuccess(Drawable drawable) {
        result.complete(drawable);
      }

      @Override
      public void onFailure(Throwable throwable) {
        result.completeExceptionally(throwable);
      }
    });
    // Waits at most 10 s; on a timeout, get throws TimeoutException and the test fails.
    return ((BitmapDrawable) result.get(10, TimeUnit.SECONDS)).getBitmap();
  }
}
