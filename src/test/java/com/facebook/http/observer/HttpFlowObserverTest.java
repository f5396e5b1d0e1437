/*
 * Runs real GET requests against a local JDK HttpServer through an HttpClient wired with
 * FlowObservingInterceptor and ResponseTrackingEntity, and checks what observers from the injected
 * factory set hear. Recorder appends each callback to mEvents, and the proxied PerformanceLogger
 * appends marker starts and stops to mMarkers. Both lists are fields of the test instance, reached
 * by the inner classes, and JUnit makes a new instance for each test. setUp must run before get(),
 * since it provides the server port and the factory set.
 */
package com.facebook.http.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.facebook.analytics.performance.MarkerConfig;
import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.http.common.FbHttpModule;
import com.facebook.http.common.FetchImageExecutorQueueTime;
import com.facebook.http.observer.responsebody.FbHttpFlowObserverWithResponseBody;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.FbInjectorImpl;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HttpFlowObserverTest {
  /**
   * Filled by Recorder in callback order. The tests compare it as a whole list.
   */
  private final List<String> mEvents = new ArrayList<String>();
  /**
   * Filled by the proxy handler in PerformanceLoggerFactory, as "start name" or "stop name
   * [status] [failed]".
   */
  private final List<String> mMarkers = new ArrayList<String>();
  private HttpServer mServer;
  private Set<FbHttpFlowObserverFactory> mFactories;

  /** Writes down each callback; it also wants the body. */
  class Recorder extends AbstractFbHttpFlowObserver implements FbHttpFlowObserverWithResponseBody {
    @Override
    public void beginRequest(HttpRequest request, HttpContext context) {
      super.beginRequest(request, context);
      mEvents.add("begin " + request.getRequestLine().getUri());
    }

    @Override
    public void preRequestSend(HttpRequest request, HttpContext context) {
      super.preRequestSend(request, context);
      mEvents.add("send");
    }

    @Override
    public void receivedResponseHeaders(HttpResponse response, HttpContext context) {
      super.receivedResponseHeaders(response, context);
      mEvents.add("headers " + response.getStatusLine().getStatusCode());
    }

    @Override
    public void receivedResponseBody(HttpResponse response, long bytes, HttpContext context) {
      super.receivedResponseBody(response, bytes, context);
      mEvents.add("body " + bytes);
    }

    @Override
    public void onError(Stage stage, HttpRequest request, HttpResponse response, long bytes,
        HttpContext context, IOException error) {
      super.onError(stage, request, response, bytes, context, error);
      mEvents.add("error " + stage + " " + bytes);
    }

    /**
     * Returning true makes the flow pass the whole body to handleResponseBody, which gives the
     * "bytes hello world" event. In the cut-short case no such event appears.
     */
    @Override
    public boolean isBufferingEnabled() {
      return true;
    }

    @Override
    public void handleResponseBody(byte[] responseBody) {
      mEvents.add("bytes " + new String(responseBody));
    }
  }

  class RecorderFactory implements FbHttpFlowObserverFactory {
    @Override
    public FbHttpFlowObserver get() {
      return new Recorder();
    }
  }

  class PerformanceLoggerFactory implements FbHttpFlowObserverFactory {
    @Override
    public FbHttpFlowObserver get() {
      // Records the markers' starts and stops; the logger's other methods do nothing.
      PerformanceLogger performanceLogger = (PerformanceLogger) Proxy.newProxyInstance(
          PerformanceLogger.class.getClassLoader(),
          new Class<?>[] {PerformanceLogger.class},
          (proxy, method, args) -> {
            // Only calls with a single MarkerConfig argument are recorded. Every call returns
            // null.
            if (args != null && args.length == 1 && args[0] instanceof MarkerConfig) {
              MarkerConfig config = (MarkerConfig) args[0];
              if (method.getName().equals("markStart")) {
                mMarkers.add("start " + config.getName());
              } else if (method.getName().equals("markStop")) {
                // The status code and exception name are read from the marker's logging params at
                // stop. For example, a 200 exchange gives "stop HTTPRequestExchange 200", and an
                // exception adds " failed".
                String status = config.getLoggingParams().get("status_code");
                String error = config.getLoggingParams().get("exception_name");
                mMarkers.add("stop " + config.getName() + (status != null ? " " + status : "")
                    + (error != null ? " failed" : ""));
              }
            }
            return null;
          });
      // Each call builds a new logger observer with its own FetchImageExecutorQueueTime.
      return new HttpFlowPerformanceLogger(performanceLogger, new FetchImageExecutorQueueTime());
    }
  }

  /** Skipped by the flow, as a factory that has no observer for a request. */
  static class NoObserverFactory implements FbHttpFlowObserverFactory {
    @Override
    public FbHttpFlowObserver get() {
      return null;
    }
  }

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 means the
    // system default.
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    mServer.createContext("/hello", exchange -> {
      byte[] body = "hello world".getBytes("UTF-8");
      // A fixed length of 11 sends a Content-Length of 11, so the client reads exactly 11 bytes,
      // traced as "body 11".
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    // Promises 100 bytes and hangs up after 5.
    mServer.createContext("/cut", exchange -> {
      // The client expects 100 bytes from the Content-Length header. After 5 bytes the exchange
      // closes, and further reading fails with an IOException.
      exchange.sendResponseHeaders(200, 100);
      OutputStream out = exchange.getResponseBody();
      out.write("hello".getBytes("UTF-8"));
      out.flush();
      exchange.close();
    });
    mServer.start();

    // FbHttpModule is required, and the three factories are bound as a multi-binding. getSet
    // returns them as the set that HttpFlowState draws observers from.
    mFactories = new FbInjectorImpl(RuntimeEnvironment.getApplication(), Arrays.asList(
        new AbstractModule() {
          @Override
          protected void configure() {
            require(FbHttpModule.class);
            bind(RecorderFactory.class).toInstance(new RecorderFactory());
            bind(PerformanceLoggerFactory.class).toInstance(new PerformanceLoggerFactory());
            bind(NoObserverFactory.class).toInstance(new NoObserverFactory());
            bindMulti(FbHttpFlowObserverFactory.class)
                .add(RecorderFactory.class, PerformanceLoggerFactory.class, NoObserverFactory.class);
          }
        })).getSet(FbHttpFlowObserverFactory.class);
  }

  @After
  public void tearDown() {
    // A delay of 0 stops the server at once, without waiting for open exchanges.
    mServer.stop(0);
  }

  /** Runs a request the way the app's client joins the parts, and returns the body it read. */
  private String get(String url) throws IOException {
    // The same interceptor is added last among request interceptors and first among response
    // interceptors. It therefore hears the request after all other request processing, giving
    // "send", and hears the response headers before any other response handling.
    FlowObservingInterceptor interceptor = new FlowObservingInterceptor();
    // Plain http only: Android's own org.apache.http.conn.ssl classes stand before httpclient's.
    CloseableHttpClient client = HttpClientBuilder.create()
        .setConnectionManager(new BasicHttpClientConnectionManager(
            RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .build()))
        .addInterceptorLast((HttpRequestInterceptor) interceptor)
        .addInterceptorFirst((HttpResponseInterceptor) interceptor)
        .build();
    HttpGet request = new HttpGet(url);
    HttpClientContext context = HttpClientContext.create();
    // The state is attached to the context before execute, so the interceptor and the tracking
    // entity reach the observers through it.
    HttpFlowState flowState = HttpFlowState.createAndAttachToContext(context, request, mFactories);
    // Called by hand before execute: this is where "begin <url>" and the HTTPRequestStaged start
    // come from.
    flowState.reportBeginRequest(request, context);
    try {
      HttpResponse response = client.execute(request, context);
      // The entity is wrapped before it is read, so the end of the body or a read failure is
      // reported. For /hello this gives "body 11"; for /cut it gives "error read_response_body 5".
      response.setEntity(new ResponseTrackingEntity(flowState, response.getEntity()));
      return EntityUtils.toString(response.getEntity());
    } catch (IOException e) {
      // Runs for any IOException in the try, including a read failure already reported by the
      // entity. In that case nothing more is recorded, so /cut shows one error. For a refused
      // connection this call gives "error http_client_execute 0".
      flowState.maybeReportExecuteError(e);
      throw e;
    } finally {
      // Runs on success and on failure, so the connection manager is released either way.
      client.close();
    }
  }

  private String url(String path) {
    return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
  }

  @Test
  public void eachObserverHearsTheRequestItsHeadersAndTheEndOfItsBody() throws Exception {
    assertEquals("hello world", get(url("/hello")));

    assertEquals(Arrays.asList(
        "begin " + url("/hello"), "send", "headers 200", "body 11", "bytes hello world"), mEvents);
    // The staged marker stops as the exchange marker starts. The exchange stop carries status 200,
    // and the body-read marker follows.
    assertEquals(Arrays.asList(
        "start HTTPRequestStaged",
        "stop HTTPRequestStaged", "start HTTPRequestExchange",
        "stop HTTPRequestExchange 200", "start HTTPResponseBodyRead",
        "stop HTTPResponseBodyRead"), mMarkers);
  }

  @Test
  public void failuresAreReportedOnceWithTheStageTheyHappenedAt() throws Exception {
    // A body cut short is a read error; the client's own report of it afterwards is dropped.
    try {
      get(url("/cut"));
      fail();
    } catch (IOException expected) {
    }
    assertEquals(Arrays.asList("begin " + url("/cut"), "send", "headers 200",
        "error read_response_body 5"), mEvents);
    // Only the last marker is checked; it must be the failed body read.
    assertEquals("stop HTTPResponseBodyRead failed", mMarkers.get(mMarkers.size() - 1));

    // Nothing listens on the port once the server stops: execute itself fails.
    mEvents.clear();
    mMarkers.clear();
    // The URL is built while the server is running, so the request targets the very port the
    // server had.
    String refused = url("/hello");
    mServer.stop(0);
    try {
      get(refused);
      fail();
    } catch (IOException expected) {
    }
    // With no response there are no headers or body: only "send" and then the execute error with 0
    // bytes.
    assertEquals(Arrays.asList("begin " + refused, "send", "error http_client_execute 0"),
        mEvents);
    // The exchange marker stops with status 0, since no response arrived, and is marked failed.
    assertEquals("stop HTTPRequestExchange 0 failed", mMarkers.get(mMarkers.size() - 1));
  }
}
