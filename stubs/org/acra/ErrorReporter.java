package org.acra;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the crash-reporter fork's type (not served by Maven Central). One per process:
 * it keeps the custom data that goes with every report, builds a report for a throwable, writes
 * it through the log bridge and, once a report URL is set, posts it there.
 */
public class ErrorReporter {
  private static final String TAG = "ErrorReporter";
  private static final ErrorReporter sInstance = new ErrorReporter();

  private final Map<String, String> mCustomData = new TreeMap<String, String>();
  private final Map<String, CustomReportDataSupplier> mLazyCustomData =
      new TreeMap<String, CustomReportDataSupplier>();
  private volatile LogBridge mLogBridge = new LogBridge() {
    @Override
    public void log(String tag, String message, Throwable throwable) {
      Log.e(tag, message, throwable);
    }
  };
  private volatile String mReportUrl;

  public static ErrorReporter getInstance() {
    return sInstance;
  }

  public void setLogBridge(LogBridge logBridge) {
    mLogBridge = logBridge;
  }

  public void setReportUrl(String reportUrl) {
    mReportUrl = reportUrl;
  }

  public synchronized void putCustomData(String key, String value) {
    mCustomData.put(key, value);
  }

  public synchronized void removeCustomData(String key) {
    mCustomData.remove(key);
    mLazyCustomData.remove(key);
  }

  public synchronized void putLazyCustomData(String key, CustomReportDataSupplier supplier) {
    mLazyCustomData.put(key, supplier);
  }

  /**
   * Builds the report for the throwable, with the custom data and then extraData (which wins on
   * a shared key), logs it and posts it to the report URL if one is set. Returns the report.
   */
  public String handleException(Throwable throwable, Map<String, String> extraData) {
    String report = buildReport(throwable, extraData);
    mLogBridge.log(TAG, report, null);
    String reportUrl = mReportUrl;
    if (reportUrl != null) {
      try {
        post(reportUrl, report);
      } catch (IOException e) {
        mLogBridge.log(TAG, "Could not send report to " + reportUrl, e);
      }
    }
    return report;
  }

  private String buildReport(Throwable throwable, Map<String, String> extraData) {
    Map<String, String> data = new TreeMap<String, String>();
    synchronized (this) {
      data.putAll(mCustomData);
      for (Map.Entry<String, CustomReportDataSupplier> entry : mLazyCustomData.entrySet()) {
        String value;
        try {
          value = entry.getValue().getCustomData(throwable);
        } catch (Throwable t) {
          value = "failed: " + t;
        }
        data.put(entry.getKey(), value);
      }
    }
    if (extraData != null) {
      data.putAll(extraData);
    }

    StringWriter stackTrace = new StringWriter();
    throwable.printStackTrace(new PrintWriter(stackTrace));
    StringBuilder report = new StringBuilder();
    report.append("exception: ").append(throwable instanceof NonCrashException
        ? ((NonCrashException) throwable).getExceptionFriendlyName()
        : throwable.getClass().getName()).append('\n');
    for (Map.Entry<String, String> entry : data.entrySet()) {
      report.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
    }
    report.append("stack_trace: ").append(stackTrace);
    return report.toString();
  }

  private static void post(String reportUrl, String report) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(reportUrl).openConnection();
    try {
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
      OutputStream out = connection.getOutputStream();
      try {
        out.write(report.getBytes("UTF-8"));
      } finally {
        out.close();
      }
      int code = connection.getResponseCode();
      if (code / 100 != 2) {
        throw new IOException("HTTP " + code);
      }
    } finally {
      connection.disconnect();
    }
  }
}
