package com.facebook.analytics.useractions.utils;

import android.view.View;

import com.facebook.analytics.useractions.UserActionsRecorder;
import com.facebook.debug.log.BLog;

import java.lang.reflect.Field;

/**
 * A class designed to get reference to the listener that
 * attaches to a given view. To do that, we need to access
 * the mListenerInfo field of View.class. This is accomplished
 * by the constructor of this class.
 */
public class ListenerGetter {

	private static final String LOG_TAG = "ListenerGetter";

	/**
	 * Static, so every constructor call reassigns the one field shared by all instances.
	 */
	private static Field listenerInfoField;

	public ListenerGetter() {
		try {
			Class<?> viewClass = Class.forName("android.view.View");
			// Reflection on a non-public View field. On failure the field stays unset and
			// recording is switched off through the master switch.
			listenerInfoField = viewClass.getDeclaredField("mListenerInfo");
		} catch (ClassNotFoundException e) {
			handleException(e);
		} catch (NoSuchFieldException e) {
			handleException(e);
		}
		if(listenerInfoField != null) {
			listenerInfoField.setAccessible(true);
		}
	}

	/**
	 * Any reflection failure disables user action recording globally, not only for this instance.
	 */
	private void handleException(Exception e) {
		UserActionsRecorder.setMasterSwitch(false);
		BLog.e(LOG_TAG, e.getMessage());
	}

	/**
	 * Takes out the reference to the onClick listener on view.
	 * @return Reference to the view's onClickListener
	 */
	public View.OnClickListener getOnClickListener(View view) {
		Object listenerObject;
		View.OnClickListener onClickListener = null;
		try {
			listenerObject = listenerInfoField.get(view);
			Class<?> listenerClass = Class.forName("android.view.View$ListenerInfo");
			Field onClickListenerFiled = listenerClass
					.getDeclaredField("mOnClickListener");
			onClickListenerFiled.setAccessible(true);
			// listenerObject is null for a view that never had a listener set, and then null is
			// returned.
			if (onClickListenerFiled != null && listenerObject!= null) {
				onClickListener = (View.OnClickListener) onClickListenerFiled.get(listenerObject);
			}
		} catch (IllegalAccessException e) {
			handleException(e);
		} catch (ClassNotFoundException e) {
			handleException(e);
		} catch (NoSuchFieldException e) {
			handleException(e);
		}
		return onClickListener;
	}
}
