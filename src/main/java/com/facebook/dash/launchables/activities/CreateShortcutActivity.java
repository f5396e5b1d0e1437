/*
 * Lets the user pick one of the shortcut types listed by CreateShortcutHelper, launches that
 * type's activity for a result, and passes its result back to this activity's caller. The helpers
 * are injected and the icon padding is read in onActivityCreate, then onResume builds and shows
 * the picker dialog. Whatever comes back arrives in onActivityResult and is copied straight into
 * this activity's result before it finishes. Cancelling the dialog instead ends the activity with
 * RESULT_CANCELED.
 */
package com.facebook.dash.launchables.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.R;
import com.facebook.base.activity.FbFragmentActivity;
import com.facebook.content.SecureContextHelper;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.util.CreateShortcutHelper;
import com.facebook.inject.FbInjector;

import java.util.List;

/**
 * Shows a dialog to select which type of shortcut to create and returns the result of the
 * chosen shortcut's activity.
 */
public class CreateShortcutActivity extends FbFragmentActivity {

    /**
     * Gap in pixels between each row's icon and its title, read once at creation so each row drawn
     * uses the same resolved size.
     */
    private int mAddShortcutIconPaddingPx;

    private SecureContextHelper mSecureContextHelper;
    private CreateShortcutHelper mCreateShortcutHelper;

    /**
     * Everything onResume depends on is set up here, so it must run before the dialog is built.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        FbInjector injector = this.getInjector();
        mSecureContextHelper = injector.getInstance(SecureContextHelper.class);
        mCreateShortcutHelper = injector.getInstance(CreateShortcutHelper.class);

        Resources res = getResources();
        mAddShortcutIconPaddingPx =
                res.getDimensionPixelSize(R.dimen.add_shortcut_icon_padding);

        setContentView(R.layout.create_shortcut_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog is built again on each resume, and the helper's list is fetched again too.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Create Shortcut");

        // Declared final so the adapter's getView and the click listener can read it; a tapped
        // position indexes this same list.
        final List<ShortcutInfo> shortcutInfoList =
                mCreateShortcutHelper.getShortcutInfoList();
        ListAdapter arrayAdapter = new ArrayAdapter<ShortcutInfo>(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                shortcutInfoList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // The base adapter inflates or reuses the row and fills text1 from the item's
                // toString(); the lines below overwrite that text with the title.
                View v = super.getView(position, convertView, parent);
                ShortcutInfo shortcutInfo = shortcutInfoList.get(position);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setText(shortcutInfo.title);
                // The item's icon is wrapped as a drawable and put to the left of the text, at its
                // own intrinsic size.
                BitmapDrawable icon = new BitmapDrawable(shortcutInfo.icon);
                tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                tv.setCompoundDrawablePadding(mAddShortcutIconPaddingPx);
                return v;
            }
        };
        builder.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShortcutInfo shortcutInfo = shortcutInfoList.get(which);
                // Request code 0 is the only one used, so onActivityResult does not check it.
                mSecureContextHelper.startExternalActivityForResult(
                        shortcutInfo.intent, 0, CreateShortcutActivity.this);
            }
        });
        AlertDialog dialog = builder.create();
        // Back or an outside tap cancels the dialog; without this listener the activity would stay
        // open with no dialog showing.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * requestCode is ignored, and resultCode and data are forwarded as-is; for example, RESULT_OK
     * with a shortcut intent reaches this activity's caller unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

}
