/*
 * Hosts the entrance fragment in an activity started for result, with a static flag that makes
 * repeated launch calls do nothing until the open instance is destroyed.
 */
package com.obnevio.ralverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.ralverix.connect.RalveRixEntranceFragment;

public class RalveRixEntranceActivity extends EvernoteFragmentActivity {

    /**
     * Set by launch and cleared in onDestroy; while it is true, launch returns without starting
     * anything.
     */
    private static boolean isOpen = false;

    public static void launch(Activity activity) {
        if (isOpen) {
            return;
        }

        isOpen = true;

        Intent intent = new Intent();
        intent.setClass(activity, RalveRixEntranceActivity.class);
        activity.startActivityForResult(intent, 10111);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new RalveRixEntranceFragment();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK to the caller before finishing.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isOpen = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar home button, acts as back and returns RESULT_OK.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
