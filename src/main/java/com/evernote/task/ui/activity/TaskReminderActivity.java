/*
 * Hosts the task-reminder fragment. Its launch Intent carries the Task object as an extra.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.task.model.Task;
import com.evernote.task.ui.fragment.TaskReminderFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class TaskReminderActivity extends EvernoteFragmentActivity{
    public static Intent createIntent(Context context,Task task, boolean isNewTask){
        Intent intent = new Intent(context, TaskReminderActivity.class);
        // This compiles only because Task is Parcelable or Serializable, since putExtra has no
        // other overload for an object.
        intent.putExtra("extra_task",task);
        // With FLAG_ACTIVITY_NEW_TASK the activity can be started from a Context that is not an
        // Activity, and it is placed in a separate Android task.
        if (isNewTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new TaskReminderFragment();
    }


    @Override
    public boolean isPinLockable() {
        return false;
    }
}
