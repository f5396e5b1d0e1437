/*
 * Exercises the app's API method runners against a stub server. The cases cover a single method,
 * batches of named BatchOperations with dependencies, HTTP and parse failures, and cancellation.
 * Setup waits for shared preferences, stores logged-in credentials, seeds three rows and points
 * the app at the stub server through a system property; teardown stops it and clears the property.
 * FqlMethod turns a query string into a request and the reply into a JSON tree, and ids() flattens
 * that tree to a comma-joined string so each expectation is short. Failure listeners append to
 * mFailures in the order they are called, and tests needing odd replies swap in a local HttpServer
 * whose status comes from mStatus.
 */
package com.facebook.http.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.auth.credentials.FacebookCredentials;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.fql.FqlApiRequestHelper;
import com.facebook.home.LaunchablesAppServerConfig;
import com.facebook.http.common.FbHttpRequestCancelTrigger;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.stubs.server.StubApiServer;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApiMethodRunnersTest {
  /** Runs its params as an FQL query, as the app's FQL methods do, and returns the rows. */
  private static class FqlMethod implements ApiMethod<String, JsonNode> {
    /**
     * Looked up when FqlMethod is built, which happens as a field initializer, so one helper
     * serves every run in a test instance.
     */
    private final FqlApiRequestHelper mHelper = injector().getInstance(FqlApiRequestHelper.class);

    @Override
    public ApiRequest getRequest(String query) {
      // Asking for a JSONPARSER response is what lets getResponse read the reply through
      // getResponseParser.
      return mHelper.getApiRequest("fql_test", query, ApiResponseType.JSONPARSER);
    }

    @Override
    public JsonNode getResponse(String query, ApiResponse response) throws Exception {
      // Checked before parsing, so an error body surfaces as ApiException with its code (601 or
      // 190 below) rather than as a parse failure.
      response.throwIfApiError();
      JsonParser jp = response.getResponseParser();
      mHelper.skipToData(jp);
      return jp.readValueAsTree();
    }
  }

  private final FqlMethod mFql = new FqlMethod();
  private final StubApiServer mServer;
  private final List<Exception> mFailures = new ArrayList<Exception>();
  /**
   * Volatile because the local server's handler thread reads it while the test thread changes it
   * between calls; it starts at 200.
   */
  private volatile int mStatus = 200;

  public ApiMethodRunnersTest() throws IOException {
    mServer = new StubApiServer();
  }

  private static FbInjector injector() {
    return FbInjector.get(RuntimeEnvironment.getApplication());
  }

  /**
   * For rows with nux_id a and b this gives "a,b"; an empty array gives the empty string.
   */
  private static String ids(JsonNode rows) {
    List<String> ids = new ArrayList<String>();
    for (JsonNode row : rows) {
      // A row without nux_id makes get return null, so this line would throw.
      ids.add(row.get("nux_id").asText());
    }
    return String.join(",", ids);
  }

  @Before
  public void logInAndPointTheAppAtTheServer() throws Exception {
    FbSharedPreferences prefs = injector().getInstance(FbSharedPreferences.class);
    // Waits at most 10 s, idling the main looper so posted initialization work can run; past the
    // deadline setup goes on regardless.
    long deadline = System.currentTimeMillis() + 10000;
    while (!prefs.isInitialized() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    injector().getInstance(LoggedInUserSessionManager.class).saveFacebookCredentials(
        new FacebookCredentials("42", "token", 0, null, null, null, null));
    // Two rows have nux_type tip (a, b) and one banner (c), which the queries below filter on.
    mServer.addRow("user_nux_status", Map.of("rank", 1, "nux_id", "a", "nux_type", "tip"));
    mServer.addRow("user_nux_status", Map.of("rank", 2, "nux_id", "b", "nux_type", "tip"));
    mServer.addRow("user_nux_status", Map.of("rank", 3, "nux_id", "c", "nux_type", "banner"));
    System.setProperty(LaunchablesAppServerConfig.API_SERVER, mServer.getAddress());
  }

  @After
  public void stopTheServer() {
    mServer.stop();
    // Cleared so a later test does not keep pointing at a stopped server.
    System.clearProperty(LaunchablesAppServerConfig.API_SERVER);
  }

  /**
   * The name is what getResult and setDependsOn refer to; with failureDoesNotFailBatch set, an
   * ApiException goes to the listener without failing batch.run. Only failures are recorded;
   * completions are ignored.
   */
  private BatchOperation<String, JsonNode> operation(
      String name, String query, String dependsOn, boolean failureDoesNotFailBatch) {
    return BatchOperation.newBuilder(mFql, query)
        .setName(name)
        .setDependsOn(dependsOn)
        .setApiExceptionDoesNotFailBatch(failureDoesNotFailBatch)
        .setOnCompletionListener(new BatchOperation.OnCompletionListener() {
          @Override
          public void onBatchOperationCompleted(Object result) {
          }

          @Override
          public void onBatchOperationFailure(Exception exception) {
            mFailures.add(exception);
          }
        })
        .build();
  }

  @Test
  public void aSingleMethodReturnsItsResultAndAnErrorReplyThrowsTheApiException()
      throws Exception {
    SingleMethodRunner runner = injector().getInstance(SingleMethodRunner.class);

    // The OR branch matches no row, so only the two tips come back.
    assertEquals("a,b", ids(runner.run(mFql,
        "SELECT nux_id FROM user_nux_status WHERE nux_type IN ('tip') OR nux_id = 'x'")));
    ApiException error = assertThrows(ApiException.class,
        () -> runner.run(mFql, "SELECT nux_id FROM no_such_table"));
    // The stub server answers a query on an unknown table with error code 601.
    assertEquals(601, error.getApiErrorResult().getErrorCode());
  }

  @Test
  public void aBatchRunsInOneRequestAndAMethodWhoseDependencyFailedDoesNotRun() throws Exception {
    ApiMethodRunner.Batch batch = injector().getInstance(MethodBatcher.class).newBatch();
    batch.addOperation(operation("tips",
        "SELECT nux_id FROM user_nux_status WHERE nux_type = 'tip'", null, false));
    batch.addOperation(operation("banners",
        "SELECT nux_id FROM user_nux_status WHERE nux_type = 'banner'", "tips", false));
    // Allowed to fail, so its error is reported to the listener and the batch still completes.
    batch.addOperation(operation("broken", "SELECT nux_id FROM no_such_table", null, true));
    batch.addOperation(operation("after_broken",
        "SELECT nux_id FROM user_nux_status", "broken", true));

    // All four operations go out as one request; after_broken's dependency fails, so it is not
    // run.
    batch.run("test_batch");

    assertEquals("a,b", ids((JsonNode) batch.getResult("tips")));
    assertEquals("c", ids((JsonNode) batch.getResult("banners")));
    assertNull(batch.getResult("broken"));
    assertNull(batch.getResult("after_broken"));
    // Failures arrive in order: broken's ApiException first, then the not-executed report for
    // after_broken.
    assertEquals(601, ((ApiException) mFailures.get(0)).getApiErrorResult().getErrorCode());
    assertTrue(mFailures.get(1) instanceof BatchMethodNotExecutedException);

    // Running banners alone, with no dependency, shows the same query gives the same result
    // outside the batch.
    ApiMethodRunner.Batch alone = injector().getInstance(MethodBatcher.class).newBatch();
    alone.addOperation(operation("banners",
        "SELECT nux_id FROM user_nux_status WHERE nux_type = 'banner'", null, false));
    alone.run("test_alone");
    assertEquals("c", ids((JsonNode) alone.getResult("banners")));
  }

  @Test
  public void anApiErrorFailsTheBatchUnlessItsOperationAllowsIt() throws Exception {
    ApiMethodRunner.Batch batch = injector().getInstance(MethodBatcher.class).newBatch();
    batch.addOperation(operation("broken", "SELECT nux_id FROM no_such_table", null, false));
    batch.addOperation(operation("tips", "SELECT nux_id FROM user_nux_status", null, false));

    // The failing operation is not allowed to fail, so run throws; the listener still saw exactly
    // one failure.
    assertThrows(ApiException.class, () -> batch.run("test_batch"));
    assertEquals(1, mFailures.size());
  }

  @Test
  public void httpErrorsAndMalformedRepliesAreThrown() throws Exception {
    // A one-element array so the handler lambda reads whatever body the test has set for the next
    // call.
    String[] reply = new String[1];
    // serve overrides the server property set in setup, so these calls reach the local server
    // instead.
    HttpServer server = serve(() -> reply[0]);
    try {
      SingleMethodRunner runner = injector().getInstance(SingleMethodRunner.class);
      mStatus = 500;
      reply[0] = "Internal error";
      assertEquals(500, assertThrows(HttpResponseException.class,
          () -> runner.run(mFql, "SELECT nux_id FROM t")).getStatusCode());
      mStatus = 200;
      // Truncated JSON fails to parse; Jackson's parse errors are IOExceptions.
      reply[0] = "{\"data\": [";
      assertThrows(IOException.class, () -> runner.run(mFql, "SELECT nux_id FROM t"));
      // A top-level error object fails the whole batch with its code.
      reply[0] = "{\"error\": {\"code\": 190, \"message\": \"bad token\"}}";
      assertEquals(190, assertThrows(ApiException.class, () -> runPairBatch())
          .getApiErrorResult().getErrorCode());
      // A batch reply must be an array of per-operation entries; an object cannot be mapped onto
      // one.
      reply[0] = "{\"data\": []}";
      assertThrows(JsonMappingException.class, () -> runPairBatch());
      // One entry for two operations leaves the second unexecuted, and since it may not fail, run
      // throws.
      reply[0] = "[{\"code\": 200, \"headers\": [], \"body\": \"{\\\"data\\\": []}\"}]";
      assertThrows(BatchMethodNotExecutedException.class, () -> runPairBatch());
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void aCancelledRequestIsAbortedWhileItWaits() throws Exception {
    // arrived shows the request reached the handler; release holds the reply for up to 10 s.
    CountDownLatch arrived = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    HttpServer server = serve(() -> {
      arrived.countDown();
      release.await(10, TimeUnit.SECONDS);
      return "{\"data\": []}";
    });
    // The run blocks on its own thread so the test thread can cancel it mid-request.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    try {
      FbHttpRequestCancelTrigger trigger = new FbHttpRequestCancelTrigger();
      ApiMethodRunnerParams params = new ApiMethodRunnerParams().setHttpRequestCancelTrigger(trigger);
      Future<JsonNode> run = executor.submit(() -> injector().getInstance(SingleMethodRunner.class)
          .run(mFql, "SELECT nux_id FROM user_nux_status", params));
      // Cancelling only after the server has the request makes sure an in-flight request is what
      // gets aborted.
      assertTrue(arrived.await(5, TimeUnit.SECONDS));

      trigger.cancel();

      // Future.get wraps the failure, hence the cause check; the 2 s bound shows the run ended
      // without waiting out the 10 s hold.
      Exception failure = assertThrows(Exception.class, () -> run.get(2, TimeUnit.SECONDS));
      assertTrue(failure.getCause() instanceof IOException);
    } finally {
      // Released first so the handler thread returns before the server stops.
      release.countDown();
      executor.shutdown();
      server.stop(0);
    }
  }

  /**
   * Two identical operations, neither allowed to fail, so any bad reply escapes run as an
   * exception.
   */
  private void runPairBatch() throws Exception {
    ApiMethodRunner.Batch batch = injector().getInstance(MethodBatcher.class).newBatch();
    batch.addOperation(operation("one", "SELECT nux_id FROM user_nux_status", null, false));
    batch.addOperation(operation("two", "SELECT nux_id FROM user_nux_status", null, false));
    batch.run("test_batch");
  }

  /** Points the app at a server that answers every request with mStatus and the given body. */
  private HttpServer serve(Callable<String> reply) throws IOException {
    // Port 0 lets the system pick a free port; the real port is read back when the property is
    // set.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      try {
        // The body is produced anew for each request, so changes the test makes between calls take
        // effect.
        byte[] body = reply.call().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(mStatus, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      } catch (Exception e) {
        // If producing the body fails, the exchange is closed with no response sent.
        exchange.close();
      }
    });
    server.start();
    System.setProperty(LaunchablesAppServerConfig.API_SERVER,
        "127.0.0.1:" + server.getAddress().getPort());
    return server;
  }
}
