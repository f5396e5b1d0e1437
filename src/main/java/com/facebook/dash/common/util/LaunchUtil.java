/*
 * Opens the feed store activity from the injected context through SecureContextHelper, as an
 * internal activity. The service type is optional: when one is given, it travels as an extra
 * holding the enum constant's name, and a null leaves the extra out.
 */
package com.facebook.dash.common.util;

import android.content.Context;
import android.content.Intent;

import com.facebook.content.SecureContextHelper;
import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.dash.feedstore.ui.activity.DashFeedStoreActivity;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class LaunchUtil {
    
    private final Context mContext;
    private final SecureContextHelper mSecureContextHelper;
    
    @Inject
    public LaunchUtil(Context context, SecureContextHelper secureContextHelper) {
        mContext = context;
        mSecureContextHelper = secureContextHelper;
    }
    
    public void launchFeedStoreActivity(@Nullable FeedServiceType serviceType) {
        Intent launchIntent = new Intent(mContext, DashFeedStoreActivity.class);
        if (null != serviceType) {
            // name() yields the exact constant name, so renaming a FeedServiceType constant
            // changes the string the activity receives.
            launchIntent.putExtra("OPEN_TO_SERVICE_TYPE_EXTRA", serviceType.name());
        }
        mSecureContextHelper.startInternalActivity(launchIntent, mContext);
    }

}
