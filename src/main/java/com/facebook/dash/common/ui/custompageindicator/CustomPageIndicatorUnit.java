/*
 * Supplies the views for one page indicator: a container plus an active icon and an inactive icon,
 * all looked up by a page type that the unit reports. Callers get the type from getPageType and
 * pass it back to each view getter. The nested simple implementation has a single type and
 * inflates one layout per instance; it returns the same three views whatever type is passed in.
 */
package com.facebook.dash.common.ui.custompageindicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.R;

public interface CustomPageIndicatorUnit<PAGE_TYPE> {

    public static class SimpleCustomPageIndicatorUnit implements CustomPageIndicatorUnit<SimpleCustomPageIndicatorUnit.SimplePageType> {
        public enum SimplePageType {
            DEFAULT,
        }

        private final View mContainer;
        private final View mIconActive;
        private final View mIconInactive;

        public SimpleCustomPageIndicatorUnit(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the root's layout params are not applied, and the
            // container has no parent until a segment adds it.
            mContainer = inflater.inflate(R.layout.simple_custom_page_indicator_unit, null);
            mIconActive = mContainer.findViewById(R.id.page_indicator_on);
            mIconInactive = mContainer.findViewById(R.id.page_indicator_off);
        }

        @Override
        public SimplePageType getPageType() {
            return SimplePageType.DEFAULT;
        }

        @Override
        public View getPageIndicatorContainerView(SimplePageType pageType) {
            return mContainer;
        }

        @Override
        public View getPageIndicatorActiveIconView(SimplePageType pageType) {
            return mIconActive;
        }

        @Override
        public View getPageIndicatorInactiveIconView(SimplePageType pageType) {
            return mIconInactive;
        }

    }

    public PAGE_TYPE getPageType();

    public View getPageIndicatorContainerView(PAGE_TYPE pageType);
    public View getPageIndicatorActiveIconView(PAGE_TYPE pageType);
    public View getPageIndicatorInactiveIconView(PAGE_TYPE pageType);
}
