/*
 * Provides short wrappers for finding views by id, setting text and click listeners, running
 * fragment transactions, storing view holders in view tags, controlling the action bar and
 * requesting storage permission. UI uses setCustomActionBar and bind to build its custom action
 * bar. setActionBarTitle checks the display options that setCustomActionBar sets. The view lookups
 * cast without checks, so each id must exist in the given activity or parent and have the expected
 * widget type.
 */
package com.jalledor.lami.components.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalledor.lami.components.ui.view.ViewHolder1;

public class UIUtils {
    /**
     * Request code sent with the storage permission request; the activity's permission callback
     * receives it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write storage are requested together, while verifyStoragePermissions checks only
     * write.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    public static void setTextView(Activity act, int id,
                                   CharSequence text) {
        TextView v = (TextView) act.findViewById(id);
        v.setText(text);
    }

    public static void setTextView(View parent, int id,
                                   CharSequence text) {
        TextView v = (TextView) parent.findViewById(id);
        v.setText(text);
    }

    public static void bind(Activity act, int id,
                            View.OnClickListener listener) {

        View btn = act.findViewById(id);
        btn.setOnClickListener(listener);
    }

    public static void bind(View parent, int id,
                            View.OnClickListener listener) {
        View btn = parent.findViewById(id);
        btn.setOnClickListener(listener);
    }

    public static void setListAdapter(View parent, int id, BaseAdapter adapter) {

        ListView lv = (ListView) parent.findViewById(id);
        lv.setAdapter(adapter);
    }

    public static Fragment getFragment(FragmentActivity act, int id) {
        return act.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Uses commit, so it must run before the activity saves its state. The hide, show and switch
     * methods use commitAllowingStateLoss instead.
     */
    public static void addFragment(FragmentActivity act, int res,
                                   Fragment frag) {

        act.getSupportFragmentManager().beginTransaction().add(res, frag)
                .commit();
    }

    /**
     * The isHidden check skips the transaction when the fragment is already hidden.
     */
    public static void hideFragment(FragmentActivity act, Fragment frag) {
        if (!frag.isHidden()) {
            act.getSupportFragmentManager().beginTransaction()
                    .hide(frag).commitAllowingStateLoss();
        }
    }

    /**
     * The isHidden check skips the transaction when the fragment is already shown.
     */
    public static void showFragment(FragmentActivity act, Fragment frag) {
        if (frag.isHidden()) {
            act.getSupportFragmentManager().beginTransaction()
                    .show(frag).commitAllowingStateLoss();
        }

    }

    /**
     * Toggles which fragment is shown: if frag1 is hidden it is shown and frag2 is hidden,
     * otherwise the reverse. It assumes exactly one of the two is visible.
     */
    public static void switchFragment(FragmentActivity act, Fragment frag1,
                                      Fragment frag2) {

        if (frag1.isHidden()) {

            act.getSupportFragmentManager().beginTransaction()
                    .hide(frag2).show(frag1).commitAllowingStateLoss();
        } else {

            act.getSupportFragmentManager().beginTransaction()
                    .hide(frag1).show(frag2).commitAllowingStateLoss();
        }
    }

    /**
     * A RuntimeException from the transaction is logged and swallowed rather than propagated.
     */
    public static void removeFragment(FragmentActivity act, Fragment f) {
        try {
            act.getSupportFragmentManager().beginTransaction().remove(f)
                    .commit();
        } catch (RuntimeException e) {
            Log.e("LAMI", "Failed to remove fragment", e);
        }
    }

    public static void dismissPopupWindow(PopupWindow w) {
        if (w != null && w.isShowing()) {
            w.dismiss();
        }
    }

    /**
     * Stores the holder as the view's tag so getViewHolder1 can read it back when the view is
     * reused. The tag must hold a ViewHolder1, or that cast fails.
     */
    public static ViewHolder1 setViewHolder1(View v, int textid,
                                             int index) {

        ViewHolder1 holder = new ViewHolder1();
        holder.text = (TextView) v.findViewById(textid);
        holder.index = index;
        v.setTag(holder);

        return holder;
    }

    public static ViewHolder1 getViewHolder1(View v) {
        return (ViewHolder1) v.getTag();
    }

    public static void setActionBarTitle(AppCompatActivity act, CharSequence title) {

        ActionBar actbar = act.getSupportActionBar();

        // Skips the title when the display options equal exactly DISPLAY_SHOW_CUSTOM, which
        // setCustomActionBar sets, so screens using the custom bar ignore this call.
        if (actbar != null && actbar.getDisplayOptions() != ActionBar.DISPLAY_SHOW_CUSTOM) {

            actbar.setTitle(title);
        }


    }

    /**
     * Rejects blank input but returns the text untrimmed: "   " throws with the given message,
     * while " a " comes back as " a ".
     */
    public static String getText(TextView v, String message) throws InputValidationException {

        String c = v.getText().toString();

        if (c == null || c.trim().length() == 0) {
            throw new InputValidationException(message);
        }

        return c;
    }

    /**
     * Same as UI.toast, but with the long duration.
     */
    public static void toast(Context cxt, String message) {
        Toast.makeText(cxt, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces all display options with custom-only, which hides the default title, then inflates
     * the given layout as the custom view.
     */
    public static void setCustomActionBar(AppCompatActivity act, int res) {

        act.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        act.getSupportActionBar().setCustomView(res);

    }

    public static int getColor(Context cxt, int res) {
        return cxt.getResources().getColor(res);
    }

    /**
     * Requests permission only when write permission is missing. The user's answer arrives later
     * through the permission callback, after this method has returned.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

}
