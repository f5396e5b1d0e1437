/*
 * Defines analytics events for loading and uploading the feed store configuration and for changes
 * to a feed's stored status. Each event passes a SYNC action string to FeedStoreBaseEvent. Failure
 * events add the caller's reason text, and SharedPrefChange adds the feed type and the status
 * passed in.
 */
package com.facebook.dash.feedstore.analytics;

import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.dash.feedstore.analytics.DashFeedStoreAnalyticEntities.FeedStoreBaseEvent;
import com.facebook.dash.feedstore.analytics.DashFeedStoreAnalyticEntities.SYNC;
import com.facebook.dash.feedstore.model.AppFeedStatus;

public class DashFeedStoreSyncEvents{
	public static class InitLoadConfigSuccess extends FeedStoreBaseEvent {
		public InitLoadConfigSuccess() {
			super(SYNC.INIT_LOAD_CONFIG_SUCCESS);
		}
	}

	public static class InitLoadConfigFailure extends FeedStoreBaseEvent {
		/**
		 * All three failure events record their text under the same "reason" key, and the text is
		 * passed to addParameter with no formatting applied here.
		 */
		private static String REASON = "reason";

		public InitLoadConfigFailure(String reason) {
			super(SYNC.INIT_LOAD_CONFIG_FAILURE);
			addParameter(REASON, reason);
		}
	}

	public static class LoadConfigSuccess extends FeedStoreBaseEvent {
		public LoadConfigSuccess() {
			super(SYNC.LOAD_CONFIG_SUCCESS);
		}
	}

	public static class LoadConfigFailure extends FeedStoreBaseEvent {
		private static String REASON = "reason";

		public LoadConfigFailure(String reason) {
			super(SYNC.LOAD_CONFIG_FAILURE);
			addParameter(REASON, reason);
		}
	}

	public static class UploadConfigSuccess extends FeedStoreBaseEvent {
		public UploadConfigSuccess() {
			super(SYNC.UPLOAD_CONFIG_SUCCESS);
		}
	}

	public static class UploadConfigFailure extends FeedStoreBaseEvent {
		private static String REASON = "reason";

		public UploadConfigFailure(String reason) {
			super(SYNC.UPLOAD_CONFIG_FAILURE);
			addParameter(REASON, reason);
		}
	}
	
	public static class SharedPrefChange extends FeedStoreBaseEvent{
		private static String FEED_TYPE = "feed_type";
	    private static String STATUS = "status";
	    
	    /**
	     * Records the feed type under "feed_type", the same key the card and OAuth events use, and
	     * the status under "status".
	     */
	    public SharedPrefChange(FeedServiceType type, AppFeedStatus status) {
	        super(SYNC.SHARED_PREF_CHANGE);
	        addParameter(FEED_TYPE, type);
	        addParameter(STATUS, status);
	      }
	}
}
