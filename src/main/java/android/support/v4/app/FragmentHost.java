/*
 * Declares everything the fragment machinery needs from whatever owns its fragments: context and
 * resources, a handler, views by id, menu and context-menu hooks, loader managers keyed by a who
 * string, and activity starts. Implementations supply these either from an activity or from a
 * plain view group, and the package-private members stay reachable only inside this package.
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

public abstract class FragmentHost implements FragmentContainer {
    abstract public Context getContext();

    abstract public Handler getHandler();

    abstract public Window getWindow();

    abstract public Resources getResources();

    abstract void supportInvalidateOptionsMenu();

    abstract public LayoutInflater getLayoutInflater();

    abstract public boolean isFinishing();

    abstract void invalidateSupportFragment(String who);

    abstract public MenuInflater getMenuInflater();

    /**
     * Redeclared abstract even though it also satisfies FragmentContainer, so every host must
     * supply its own view lookup.
     */
    @Override
    abstract public View findViewById(int id);

    abstract FragmentManagerImpl getFragmentManager();

    abstract void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    abstract boolean isRetaining();

    abstract FragmentManager getInflateFragmentManager();

    abstract void setInflateFragmentManager(FragmentManager fragmentManager);

    abstract public FragmentManager getSupportFragmentManager();

    abstract LoaderManagerImpl getLoaderManager(String who, boolean started, boolean create);

    abstract void onAttachFragment(Fragment fragment);

    abstract void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode);

    abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
}
