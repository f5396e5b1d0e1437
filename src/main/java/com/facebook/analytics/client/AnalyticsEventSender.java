package com.facebook.analytics.client;

import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.module.AnalyticsThreadExecutor;
import com.facebook.analytics.util.HoneyProtocolUtils;
import com.facebook.common.time.Clock;
import com.facebook.debug.log.BLog;
import com.facebook.http.protocol.ApiMethod;
import com.facebook.http.protocol.ApiRequest;
import com.facebook.http.protocol.ApiResponse;
import com.facebook.http.protocol.ApiResponseType;
import com.facebook.http.protocol.SingleMethodRunner;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Uploads the logged events to the server through the app's API method runner, on the analytics
 * thread. Events wait and go together: when one is to go now (a core event), when
 * {@link #BATCH_SIZE} are waiting, or on {@link #flush()}. Nothing goes before {@link #start()}.
 * An upload that fails is logged and its events are dropped. The runner is got at the first
 * upload, as the HTTP client it runs on reports its errors through the analytics logger.
 */
@Singleton
public class AnalyticsEventSender {
  private static final Class<?> TAG = AnalyticsEventSender.class;
  static final int BATCH_SIZE = 50;

  private final Provider<SingleMethodRunner> mSingleMethodRunnerProvider;
  private final ExecutorService mExecutorService;
  private final SendEventsMethod mSendEventsMethod;
  private final List<HoneyAnalyticsEvent> mPendingEvents = Lists.newArrayList();
  private boolean mStarted;
  private boolean mUploadScheduled;

  @Inject
  public AnalyticsEventSender(
      Provider<SingleMethodRunner> singleMethodRunnerProvider,
      @AnalyticsThreadExecutor ExecutorService executorService,
      Clock clock) {
    mSingleMethodRunnerProvider = singleMethodRunnerProvider;
    mExecutorService = executorService;
    mSendEventsMethod = new SendEventsMethod(clock);
  }

  public synchronized void send(HoneyAnalyticsEvent event, boolean uploadNow) {
    mPendingEvents.add(event);
    if (uploadNow || mPendingEvents.size() >= BATCH_SIZE) {
      scheduleUpload();
    }
  }

  public synchronized void flush() {
    scheduleUpload();
  }

  /**
   * Lets uploads begin, with the events that waited until now.
   */
  public synchronized void start() {
    mStarted = true;
    scheduleUpload();
  }

  private void scheduleUpload() {
    if (mStarted && !mUploadScheduled && !mPendingEvents.isEmpty()) {
      mUploadScheduled = true;
      mExecutorService.execute(new Runnable() {
        @Override
        public void run() {
          upload();
        }
      });
    }
  }

  private void upload() {
    List<HoneyAnalyticsEvent> events;
    synchronized (this) {
      events = ImmutableList.copyOf(mPendingEvents);
      mPendingEvents.clear();
      mUploadScheduled = false;
    }
    try {
      mSingleMethodRunnerProvider.get().run(mSendEventsMethod, events);
    } catch (Exception e) {
      BLog.w(TAG, "Dropped " + events.size() + " analytics events that could not be sent", e);
    }
  }

  /**
   * POSTs the events to "logging_client_events" as the param "message":
   * {"time": seconds, "data": [events]}.
   */
  private static class SendEventsMethod implements ApiMethod<List<HoneyAnalyticsEvent>, Boolean> {
    private final Clock mClock;

    SendEventsMethod(Clock clock) {
      mClock = clock;
    }

    @Override
    public ApiRequest getRequest(List<HoneyAnalyticsEvent> events) {
      ObjectNode message = new ObjectNode(JsonNodeFactory.instance);
      message.put("time", HoneyProtocolUtils.formatServerTime(mClock.now()));
      ArrayNode data = message.putArray("data");
      for (HoneyAnalyticsEvent event : events) {
        data.add(event.toJson());
      }
      return new ApiRequest(
          "sendAnalyticsLogs",
          "POST",
          "logging_client_events",
          ImmutableList.<NameValuePair>of(
              new BasicNameValuePair("message", message.toString()),
              new BasicNameValuePair("format", "json")),
          ApiResponseType.JSON);
    }

    @Override
    public Boolean getResponse(List<HoneyAnalyticsEvent> events, ApiResponse response)
        throws Exception {
      response.throwIfApiError();
      return response.getResponseNode().asBoolean();
    }
  }
}
