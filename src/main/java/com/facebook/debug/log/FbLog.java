/*
 * Declares a leveled logging contract: d, e, i, v and w take a tag and message, optionally a
 * Throwable, while wtf also demands a WtfToken and log takes a numeric priority.
 */
package com.facebook.debug.log;

public interface FbLog {
  public int d(String tag, String msg);
  public int d(String tag, String msg, Throwable throwable);

  public int e(String tag, String msg);
  public int e(String tag, String msg, Throwable throwable);

  public int i(String tag, String msg);
  public int i(String tag, String msg, Throwable throwable);

  public int v(String tag, String msg);
  public int v(String tag, String msg, Throwable throwable);

  public int w(String tag, String msg);
  public int w(String tag, String msg, Throwable throwable);
  public int w(String tag, Throwable throwable);

  /**
   * Every wtf overload requires a WtfToken before tag and message, unlike the other levels.
   */
  public int wtf(WtfToken token, String tag, String msg);
  public int wtf(WtfToken token, String tag, String msg, Throwable throwable);

  public int log(int priority, String tag, String msg);
}
