/*
 * Adapts a FragmentActivity to the FragmentHost contract by forwarding each call to the wrapped
 * activity, so the fragment machinery can run against an activity through the same abstract host
 * type used for other containers. The class keeps no state of its own beyond the activity
 * reference. The handler, the fragment manager and the retaining flag are read straight from
 * fields of the activity on every call, so they always reflect the activity's current values.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class FragmentActivityHost extends FragmentHost {

    /**
     * The single activity that all calls are delegated to; it is fixed at construction and never
     * replaced.
     */
    private final FragmentActivity mActivity;

    public FragmentActivityHost(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public Handler getHandler() {
        // Returns the activity's own handler field rather than creating one, so work posted by
        // fragments shares the activity's message queue.
        return mActivity.mHandler;
    }

    @Override
    public Window getWindow() {
        return mActivity.getWindow();
    }

    @Override
    public Resources getResources() {
        return mActivity.getResources();
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return mActivity.getLayoutInflater();
    }

    @Override
    public View findViewById(int id) {
        return mActivity.findViewById(id);
    }

    @Override
    public boolean isFinishing() {
        return mActivity.isFinishing();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Both manager getters return the same activity-owned instance, typed once as the public
        // FragmentManager and once as the package-private implementation.
        return getFragmentManager();
    }

    @Override
    FragmentManagerImpl getFragmentManager() {
        return mActivity.mFragments;
    }

    @Override
    void onAttachFragment(Fragment fragment) {
        mActivity.onAttachFragment(fragment);
    }

    @Override
    boolean isRetaining() {
        // Read on each call, so a retaining state set on the activity is seen here immediately.
        return mActivity.mRetaining;
    }

    @Override
    FragmentManager getInflateFragmentManager() {
        return mActivity.getInflateFragmentManager();
    }

    @Override
    void setInflateFragmentManager(FragmentManager fragmentManager) {
        mActivity.setInflateFragmentManager(fragmentManager);
    }

    @Override
    void invalidateSupportFragment(String who) {
        mActivity.invalidateSupportFragment(who);
    }

    @Override
    LoaderManagerImpl getLoaderManager(String who, boolean started, boolean create) {
        return mActivity.getLoaderManager(who, started, create);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return mActivity.getMenuInflater();
    }

    @Override
    void supportInvalidateOptionsMenu() {
        mActivity.supportInvalidateOptionsMenu();
    }

    @Override
    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        mActivity.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        mActivity.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        mActivity.dump(prefix, fd, writer, args);
    }


}
