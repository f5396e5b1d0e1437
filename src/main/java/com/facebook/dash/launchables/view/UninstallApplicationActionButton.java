/*
 * A dock action button tied to the uninstall action. It accepts a dragged application entry only
 * when that application was downloaded, and hands every other kind of drag to the superclass.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.dash.launchables.model.ApplicationInfo;

public class UninstallApplicationActionButton extends DockActionButton
{

    public UninstallApplicationActionButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public UninstallApplicationActionButton(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle, DockAction.UNINSTALL_APPLICATION);
    }

    @Override
    public boolean acceptDrop(DragObject d)
    {

        Object dragInfo = d.dragInfo;

        if (dragInfo instanceof ApplicationInfo)
        {
            // Application entries that are not downloaded are rejected here, without consulting
            // the superclass.
            return ((ApplicationInfo) dragInfo).isDownloadedApp();
        }

        return super.acceptDrop(d);
    }

    @Override
    public boolean shouldAllowDelete(Object object)
    {
        if (object instanceof ApplicationInfo)
        {
            return ((ApplicationInfo) object).isDownloadedApp();
        }

        // Objects that are not application entries are always allowed.
        return true;
    }
}
