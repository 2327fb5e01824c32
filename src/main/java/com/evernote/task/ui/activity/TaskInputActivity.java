/*
 * Hosts the task-entry fragment and builds the Intent that opens it. The due time, task list,
 * title, source and priority travel as extras. The hosted fragment has to read them back under the
 * same key strings.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.fragment.TaskInputFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.StatusBarUtils;
import com.obnevio.R;

public class TaskInputActivity extends EvernoteFragmentActivity {


    /**
     * Convenience overload that passes priority 0.
     */
    public static Intent createIntent(Context context, long dueTime, String selectedTaskListGuid, String listTitle, String whereFrom) {
        return createIntent(context, dueTime, selectedTaskListGuid, listTitle, whereFrom, 0);
    }

    /**
     * Each argument goes under its own literal key. Changing a key here also needs the same change
     * wherever the fragment reads it.
     */
    public static Intent createIntent(Context context, long dueTime, String selectedTaskListGuid, String listTitle, String whereFrom, int priority) {
        Intent intent = new Intent(context, TaskInputActivity.class);
        intent.putExtra("task_list_guid_extra", selectedTaskListGuid);
        intent.putExtra("task_list_title_extra", listTitle);
        intent.putExtra("due_time_extra", dueTime);
        intent.putExtra("where_from_extra", whereFrom);
        intent.putExtra("task_priority_extra", priority);
        return intent;
    }


    @Override
    public EvernoteFragment createFragment() {
        return new TaskInputFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * The transition override comes after super.finish() so it applies to this closing. 0 means no
     * enter animation for the screen underneath, and the fast fade-out plays on this screen as it
     * leaves.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_fast);
    }

    @Override
    public void setStatusBarColor() {
        // Overrides the inherited status-bar colour with a colour resource, read through
        // getResources() each time this is called.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yxcommon_day_33000000));
    }
}
