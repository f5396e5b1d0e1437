package com.facebook.http.observer;

/**
 * High level failure stage for use in {@link FbHttpFlowObserver#onError}.
 */
public enum Stage {
  /** Failure occurred in {@link org.apache.http.client.HttpClient#execute} */
  HTTP_CLIENT_EXECUTE("http_client_execute"),

  /** Failure occurred reading HTTP response body */
  READ_RESPONSE_BODY("read_response_body")
  ;

  private final String mName;

  private Stage(String name) {
    mName = name;
  }

  /**
   * Returns the lowercase name, for example "read_response_body". name() still returns the
   * constant's name.
   */
  @Override
  public String toString() {
    return mName;
  }
}
