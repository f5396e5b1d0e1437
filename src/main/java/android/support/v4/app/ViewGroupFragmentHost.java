/*
 * Hosts fragments inside an arbitrary view group instead of an activity, owning a fragment manager
 * and acting as both its host and its container. The owner drives that manager by calling the
 * dispatch methods in lifecycle order. A MenuHost and a FragmentAttachedListener can be plugged in
 * to receive menu and attach callbacks, which are dropped while unset. The host is also the
 * factory of a cloned layout inflater, so fragment tags inflated through getLayoutInflater become
 * fragments and their views. Loader managers are created lazily and kept in a map keyed by who
 * until invalidated.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;

public class ViewGroupFragmentHost extends FragmentHost implements LayoutInflater.Factory {

    private final FragmentManagerImpl mFragmentManagerImpl;
    private final ViewGroup mContainerView;
    private final Handler mHandler;
    private final MenuInflater mMenuInflater;
    private final LayoutInflater mLayoutInflater;

    private MenuHost mMenuHost;
    /**
     * Built on the first getLoaderManager call and null until then, which
     * invalidateSupportFragment checks for.
     */
    private HashMap<String, LoaderManagerImpl> mAllLoaderManagers;
    /**
     * When set, onCreateView looks up and adds inflated fragments here instead of in this host's
     * own manager.
     */
    private FragmentManager mInflateFragmentManager;
    private FragmentAttachedListener mFragmentAttachedListener;

    public ViewGroupFragmentHost(ViewGroup containerView) {
        // Must be assigned first, since getContext, used by every following step, reads the
        // context from this view.
        mContainerView = containerView;

        mFragmentManagerImpl = new FragmentManagerImpl();
        mFragmentManagerImpl.attachActivity(this, this, null);

        mMenuInflater = new MenuInflater(getContext());
        // Cloning gives a private inflater, so installing this object as its factory leaves the
        // context's shared inflater untouched.
        mLayoutInflater = LayoutInflater.from(getContext()).cloneInContext(getContext());
        // An inflater accepts a factory only once, so this host is installed only when the clone
        // carries none; otherwise fragment tags are left to the existing factory.
        if(mLayoutInflater.getFactory() == null) {
            mLayoutInflater.setFactory(this);
        }

        // Bound to the main looper, so anything fragments post runs on the UI thread whichever
        // thread built the host.
        mHandler = new Handler(getContext().getMainLooper());
    }

    /**
     * Nothing in this class calls the dispatch methods itself; fragments move through their states
     * only as far as the owner drives them.
     */
    public void dispatchCreate() {
        mFragmentManagerImpl.dispatchActivityCreated();
    }

    public void dispatchStart() {
        mFragmentManagerImpl.dispatchStart();
    }

    public void dispatchResume() {
        mFragmentManagerImpl.dispatchResume();
    }

    public void dispatchPause() {
        mFragmentManagerImpl.dispatchPause();
    }

    public void dispatchStop() {
        mFragmentManagerImpl.dispatchStop();
    }

    public void dispatchDestroy() {
        mFragmentManagerImpl.dispatchDestroy();
    }

    public void dispatchConfigurationChanged(Configuration newConfiguration) {
        mFragmentManagerImpl.dispatchConfigurationChanged(newConfiguration);
    }

    public View dispatchCreateOptionsView() {
        return mFragmentManagerImpl.dispatchCreateOptionsView();
    }

    public boolean dispatchPrepareOptionsMenu(Menu menu) {
        return mFragmentManagerImpl.dispatchPrepareOptionsMenu(menu);
    }

    public boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        return mFragmentManagerImpl.dispatchCreateOptionsMenu(menu, menuInflater);
    }

    public boolean dispatchOptionsItemSelected(MenuItem item) {
        return mFragmentManagerImpl.dispatchOptionsItemSelected(item);
    }

    public boolean dispatchContextItemSelected(MenuItem item) {
        return mFragmentManagerImpl.dispatchContextItemSelected(item);
    }

    @Override
    public Context getContext() {
        return mContainerView.getContext();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public Window getWindow() {
        return null;
    }

    @Override
    public Resources getResources() {
        return getContext().getResources();
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        if (mMenuHost != null) {
            mMenuHost.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        getContext().startActivity(intent);
    }

    @Override
    public LoaderManagerImpl getLoaderManager(String who, boolean started, boolean create) {
        // A first call for who "a" with create true builds a manager and stores it. A later call
        // with create false finds it and rebinds it to this host. A call for an unknown who with
        // create false returns null and stores nothing.
        if (mAllLoaderManagers == null) {
            mAllLoaderManagers = new HashMap<String, LoaderManagerImpl>();
        }
        LoaderManagerImpl lm = mAllLoaderManagers.get(who);
        if (lm == null) {
            if (create) {
                lm = new LoaderManagerImpl(who, this, started);
                mAllLoaderManagers.put(who, lm);
            }
        } else {
            lm.updateActivity(this);
        }
        return lm;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (mMenuHost != null) {
            mMenuHost.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean isRetaining() {
        return false;
    }

    @Override
    public FragmentManagerImpl getFragmentManager() {
        return mFragmentManagerImpl;
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return mFragmentManagerImpl;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (mFragmentAttachedListener != null) {
            mFragmentAttachedListener.onAttachFragment(fragment);
        }
    }

    @Override
    public void setInflateFragmentManager(FragmentManager fragmentManager) {
        // Null is ignored, so once set, the inflate manager cannot be cleared through this method.
        if (fragmentManager != null) {
            mInflateFragmentManager = fragmentManager;
        }
    }

    @Override
    public View findViewById(int id) {
        return mContainerView.findViewById(id);
    }

    @Override
    public boolean isFinishing() {
        return false;
    }

    @Override
    public void invalidateSupportFragment(String who) {
        if (mAllLoaderManagers != null) {
            LoaderManagerImpl lm = mAllLoaderManagers.get(who);
            // Only non-retaining managers are destroyed and dropped; a retaining one stays in the
            // map and is found again by the next getLoaderManager for the same who.
            if (lm != null && !lm.mRetaining) {
                lm.doDestroy();
                mAllLoaderManagers.remove(who);
            }
        }
    }

    @Override
    void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {

    }

    public void setFragmentAttachedListener(FragmentAttachedListener listener) {
        mFragmentAttachedListener = listener;
    }

    public void setMenuHost(MenuHost menuHost) {
        mMenuHost = menuHost;
    }

    @Override
    public FragmentManager getInflateFragmentManager() {
        return mInflateFragmentManager;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return mMenuInflater;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Returning null for any other tag lets the inflater create that view in its usual way.
        if (!"fragment".equals(name)) {
            return null;
        }

        // A class attribute takes priority; android:name is read only when it is absent.
        String fname = attrs.getAttributeValue(null, "class");
        TypedArray a =  context.obtainStyledAttributes(attrs, FragmentTag.Fragment);
        if (fname == null) {
            fname = a.getString(FragmentTag.Fragment_name);
        }
        int id = a.getResourceId(FragmentTag.Fragment_id, View.NO_ID);
        String tag = a.getString(FragmentTag.Fragment_tag);
        a.recycle();

        View parent = null;
        int containerId = parent != null ? parent.getId() : View.NO_ID;

        // Each fragment must be findable later; with no id, no tag and no container id, inflation
        // fails here.
        if (containerId == View.NO_ID && id == View.NO_ID && tag == null) {
            throw new IllegalArgumentException(attrs.getPositionDescription()
                    + ": Must specify unique android:id, android:tag, or have a parent with an id for " + fname);
        }

        // If we restored from a previous state, we may already have
        // instantiated this fragment from the state and should use
        // that instance instead of making a new one.
        FragmentManagerImpl fragmentManager;
        if(mInflateFragmentManager != null) {
            fragmentManager = (FragmentManagerImpl) mInflateFragmentManager;
        } else {
            fragmentManager = this.mFragmentManagerImpl;
        }
        // Lookup goes by id, then by tag, then by container id, and the first match wins. A tag
        // naming an existing fragment therefore still finds it even when the id matches nothing.
        Fragment fragment = id != View.NO_ID ? fragmentManager.findFragmentById(id) : null;
        if (fragment == null && tag != null) {
            fragment = fragmentManager.findFragmentByTag(tag);
        }
        if (fragment == null && containerId != View.NO_ID) {
            fragment = fragmentManager.findFragmentById(containerId);
        }

        if (FragmentManagerImpl.DEBUG) Log.v("ViewGroupFragmentHost", "onCreateView: id=0x"
                + Integer.toHexString(id) + " fname=" + fname
                + " existing=" + fragment);
        if (fragment == null) {
            fragment = Fragment.instantiate(getContext(), fname);
            fragment.mFromLayout = true;
            fragment.mFragmentId = id != 0 ? id : containerId;
            fragment.mContainerId = containerId;
            fragment.mTag = tag;
            fragment.mInLayout = true;
            fragment.mFragmentManager = fragmentManager;
            fragment.onInflate(null, attrs, fragment.mSavedFragmentState);
            fragmentManager.addFragment(fragment, true);

        } else if (fragment.mInLayout) {
            // A fragment already exists and it is not one we restored from
            // previous state.
            throw new IllegalArgumentException(attrs.getPositionDescription()
                    + ": Duplicate id 0x" + Integer.toHexString(id)
                    + ", tag " + tag + ", or parent id 0x" + Integer.toHexString(containerId)
                    + " with another fragment for " + fname);
        } else {
            // This fragment was retained from a previous instance; get it
            // going now.
            fragment.mInLayout = true;
            // If this fragment is newly instantiated (either right now, or
            // from last saved state), then give it the attributes to
            // initialize itself.
            if (!fragment.mRetaining) {
                fragment.onInflate(null, attrs, fragment.mSavedFragmentState);
            }
            // A restored fragment is brought up to the manager's current state here instead of
            // being added a second time.
            fragmentManager.moveToState(fragment);
        }

        // Both paths must leave the fragment with a view, since that view is what takes the tag's
        // place in the layout.
        if (fragment.mView == null) {
            throw new IllegalStateException("Fragment " + fname
                    + " did not create a view.");
        }
        // Copying the layout id onto the view keeps findViewById working; a tag already on the
        // view is kept rather than overwritten.
        if (id != 0) {
            fragment.mView.setId(id);
        }
        if (fragment.mView.getTag() == null) {
            fragment.mView.setTag(tag);
        }
        return fragment.mView;
    }

    /**
     * The typed array from obtainStyledAttributes holds values in the order of the Fragment array,
     * so each index constant must match its position there: name 0, id 1, tag 2.
     */
    static class FragmentTag {
        public static final int[] Fragment = {
                android.R.attr.name, android.R.attr.id, android.R.attr.tag
        };
        public static final int Fragment_name = 0;
        public static final int Fragment_id = 1;
        public static final int Fragment_tag = 2;
    }

    public interface MenuHost {
        void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
        void supportInvalidateOptionsMenu();
    }

    public interface FragmentAttachedListener {
        void onAttachFragment(Fragment fragment);
    }

    /**
     * Asks the manager to renumber from 0 before reading the field, so the index is read after
     * that update.
     */
    public int getGlobalIndexOf(Fragment fragment) {
        mFragmentManagerImpl.updateGlobalIndices(0);
        return fragment.mGlobalIndex;
    }
}
