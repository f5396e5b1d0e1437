/*
 * Defines the feed store's OAuth analytics events, one class per step or outcome of authorization.
 * Each class extends DashOAuthBaseEvent, which passes an OAUTH action string to FeedStoreBaseEvent
 * and records the feed service type. As a result, every OAuth event carries both the feed store
 * module and the feed type. Failure events add details such as a reason, or the error from a page
 * that failed to load.
 */
package com.facebook.dash.feedstore.analytics;

import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.dash.feedstore.analytics.DashFeedStoreAnalyticEntities.FeedStoreBaseEvent;
import com.facebook.dash.feedstore.analytics.DashFeedStoreAnalyticEntities.OAUTH;

public class DashOAuthEvents{
	/**
	 * Private and abstract, so only the event classes nested here can build on it; its constructor
	 * runs before each subclass adds its own parameters.
	 */
	private static abstract class DashOAuthBaseEvent extends FeedStoreBaseEvent {
	    private static String FEED_TYPE = "feed_type";
	
	    public DashOAuthBaseEvent(String action, FeedServiceType type) {
	      super(action);
	
	      addParameter(FEED_TYPE, type);
	    }
	  }

	  public static class OAuthAuthorized extends DashOAuthBaseEvent {
	    public OAuthAuthorized(FeedServiceType type) {
	      super(OAUTH.AUTHORIZED, type);
	    }
	  }

	  public static class OAuthInvalidNonce extends DashOAuthBaseEvent {
	    public OAuthInvalidNonce(FeedServiceType type) {
	      super(OAUTH.INVALID_NONCE, type);
	    }
	  }

	  public static class AuthOneRequestTokenSuccess extends DashOAuthBaseEvent {
	    public AuthOneRequestTokenSuccess(FeedServiceType type) {
	      super(OAUTH.ONE.REQUEST_TOKEN_SUCCESS, type);
	    }
	  }

	  public static class AuthOneRequestTokenFailure extends DashOAuthBaseEvent {
	    private static String REASON = "reason";
	
	    public AuthOneRequestTokenFailure(FeedServiceType type, String reason) {
	      super(OAUTH.ONE.REQUEST_TOKEN_FAILURE, type);
	      addParameter(REASON, reason);
	    }
	  }

	  public static class AuthTwoLaunchBrowser extends DashOAuthBaseEvent {
	    public AuthTwoLaunchBrowser(FeedServiceType type) {
	      super(OAUTH.TWO.LAUNCH_BROWSER, type);
	    }
	  }

	  public static class AuthTwoLaunchBrowserFailure extends DashOAuthBaseEvent {
	    private static String REASON = "reason";
	
	    public AuthTwoLaunchBrowserFailure(FeedServiceType type, String reason) {
	      super(OAUTH.TWO.LAUNCH_BROWSER_FAILURE, type);
	
	      addParameter(REASON, reason);
	    }
	  }

	  public static class AuthUrlLoadFailure extends DashOAuthBaseEvent {
	    private static String ERROR_CODE = "error_code";
	    private static String DESCRIPTION = "description";
	    private static String FALLING_URL = "falling_url";
	
	    /**
	     * Records the load error as three parameters: the integer code, its description, and the
	     * URL that failed, which goes under the key "falling_url".
	     */
	    public AuthUrlLoadFailure(
	        FeedServiceType type,
	        int errorCode,
	        String description,
	        String fallingUrl) {
	      super(OAUTH.FAIL_TO_LOAD_URL, type);
	
	      addParameter(ERROR_CODE, errorCode);
	      addParameter(DESCRIPTION, description);
	      addParameter(FALLING_URL, fallingUrl);
	    }
	  }

}
