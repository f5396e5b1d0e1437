/*
 * Defines the feed store's UI analytics events, one class per user action. Each class passes its
 * action string from DashFeedStoreAnalyticEntities.ACTION to FeedStoreBaseEvent, which tags the
 * event with the feed store module. Screen events such as entering, leaving or pressing back carry
 * at most one extra parameter. Card events go through CardBaseEvent, which adds the feed service
 * type.
 */
package com.facebook.dash.feedstore.analytics;

import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.dash.feedstore.analytics.DashFeedStoreAnalyticEntities.ACTION;
import com.facebook.dash.feedstore.analytics.DashFeedStoreAnalyticEntities.FeedStoreBaseEvent;

public class DashFeedStoreActionEvents{
	public static class EnterNux extends FeedStoreBaseEvent {
		public EnterNux() {
			super(ACTION.ENTER_NUX);
		}
	}

	public static class ExitNux extends FeedStoreBaseEvent {
		public ExitNux() {
			super(ACTION.EXIT_NUX);
		}
	}

	public static class EnterFeedStore extends FeedStoreBaseEvent {
		private static final String FROM = "from";

		/**
		 * Intended values for the "from" parameter; EnterFeedStore does not check its argument, so
		 * any string is recorded as given.
		 */
		public static final String FROM_DEFAULT = "default";
		public static final String FROM_INTENT = "intent";
		public static final String FROM_URI = "uri";
		public static final String FROM_FIRST_REVEAL = "first_reveal";

		public EnterFeedStore(String entry) {
			super(ACTION.ENTER_FEEDSTORE);
			addParameter(FROM, entry);
		}
	}

	public static class ExitFeedStore extends FeedStoreBaseEvent {
		public ExitFeedStore() {
			super(ACTION.EXIT_FEEDSTORE);
		}
	}

	public static class PressBackInFeedStore extends FeedStoreBaseEvent {
		private static final String HANDLED = "handled";

		/**
		 * Records the caller's flag as the boolean "handled" parameter, alongside the back-button
		 * action.
		 */
		public PressBackInFeedStore(boolean handled) {
			super(ACTION.BACK_BUTTON);
			addParameter(HANDLED, handled);
		}
	}

	public static class CommitChanges extends FeedStoreBaseEvent {
		public CommitChanges() {
			super(ACTION.COMMIT_CHANGES);
		}
	}

	public static class CancelChanges extends FeedStoreBaseEvent {
		public CancelChanges() {
			super(ACTION.CANCEL_CHANGES);
		}
	}

	// Card Events:
	public static class TapCard extends CardBaseEvent {
		public TapCard(FeedServiceType type) {
			super(ACTION.TAP_CARD, type);
		}
	}

	public static class SelectCard extends CardBaseEvent {
		public SelectCard(FeedServiceType type) {
			super(ACTION.SELECT_CARD, type);
		}
	}

	public static class DisconnectService extends CardBaseEvent {
		public DisconnectService(FeedServiceType type) {
			super(ACTION.DISCONNECT_SERVICE, type);
		}
	}

	public static class ConnectServiceBegin extends CardBaseEvent {
		public ConnectServiceBegin(FeedServiceType type) {
			super(ACTION.CONNECT_SERVICE_BEGIN, type);
		}
	}

	public static class EnableServiceClick extends CardBaseEvent {
		public EnableServiceClick(FeedServiceType type) {
			super(ACTION.ENABLE_SERVICE_CLICK, type);
		}
	}

	public static class DisableServiceClick extends CardBaseEvent {
		public DisableServiceClick(FeedServiceType type) {
			super(ACTION.DISABLE_SERVICE_CLICK, type);
		}
	}

	/**
	 * Shared by all six card events: it sets the action through FeedStoreBaseEvent, then adds the
	 * feed type under "feed_type". Because it is private and abstract, only classes nested in
	 * DashFeedStoreActionEvents can extend it.
	 */
	private static abstract class CardBaseEvent extends FeedStoreBaseEvent {
		private static final String FEED_TYPE = "feed_type";

		public CardBaseEvent(String action, FeedServiceType feedType) {
			super(action);
			addParameter(FEED_TYPE, feedType);
		}
	}
}
