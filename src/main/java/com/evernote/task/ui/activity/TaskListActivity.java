/*
 * Hosts the task-list fragment and builds its launch Intent. The overloads fill in defaults and
 * end in the six-argument version. That version stores the selected list's guid and title plus
 * three boolean switches as extras.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.fragment.tasklistfragments.TaskListFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class TaskListActivity extends EvernoteFragmentActivity {
    /**
     * Switch for whether the fragment offers creating a new task list; the two-string overload
     * sets it true.
     */
    private static final String SHOW_CREATE_NEW_TASK_LIST_EXTRA = "show_create_new_task_list_extra";
    /**
     * Switch for the AI-create option; the two-string overload also sets it true.
     */
    private static final String SHOW_AI_CREATE_EXTRA = "show_ai_create_extra";
    /**
     * Switch for showing all task lists; both shorter overloads leave it false.
     */
    private static final String SHOW_ALL_TASK_LIST_EXTRA = "show_all_task_list_extra";

    /**
     * Example: createIntent(ctx, guid, title) gives create-new true, AI-create true and show-all
     * false.
     */
    public static Intent createIntent(Context context, String selectedTaskListGuid, String listTitle) {
        return createIntent(context, selectedTaskListGuid, listTitle, true,true);
    }


    /**
     * Passes showAllTaskList as false to the full overload.
     */
    public static Intent createIntent(Context context, String selectedTaskListGuid, String listTitle, boolean showCreateNewTaskList, boolean showAiCreate) {
        return createIntent(context, selectedTaskListGuid, listTitle, showCreateNewTaskList, showAiCreate, false);
    }


    public static Intent createIntent(Context context, String selectedTaskListGuid, String listTitle, boolean showCreateNewTaskList, boolean showAiCreate, boolean showAllTaskList) {
        Intent intent = new Intent(context, TaskListActivity.class);
        // The guid and title use literal keys, while the three switches use the constants above.
        // Readers must match both kinds of key exactly.
        intent.putExtra("selected_task_list_guid_extra", selectedTaskListGuid);
        intent.putExtra("selected_task_list_title_extra", listTitle);
        intent.putExtra(SHOW_CREATE_NEW_TASK_LIST_EXTRA, showCreateNewTaskList);
        intent.putExtra(SHOW_AI_CREATE_EXTRA, showAiCreate);
        intent.putExtra(SHOW_ALL_TASK_LIST_EXTRA, showAllTaskList);
        return intent;
    }


    @Override
    public EvernoteFragment createFragment() {
        return new TaskListFragment();
    }


    @Override
    public boolean isPinLockable() {
        return true;
    }


}
