/*
 * Resolves the task list for the input fragment. Each received list sets the fragment's list GUID
 * and title, falling back to the inbox when no usable list arrives. Completion then refreshes the
 * views.
 */
package com.evernote.task.ui.fragment;

import com.evernote.Evernote;
import com.evernote.task.model.TaskList;
import com.evernote.util.StringUtils2;
import com.obnevio.R;
import com.evernote.task.util.TaskAsyncCallback;

import app.util2.DateUtils2;

class TaskListObserver extends TaskAsyncCallback {

    final TaskInputFragment fragment;
    final String listGuid;

    TaskListObserver(TaskInputFragment fragment, String listGuid) {
        this.fragment = fragment;
        this.listGuid = listGuid;
    }

    @Override
    public void onComplete() {
        // Views are refreshed only while the fragment is still added to its activity.
        if (this.fragment.isAdded()) {
            this.fragment.refreshViews();
        }
    }

    @Override
    public void onNext(Object obj) {
        TaskList list = (TaskList) obj;
        // A null list or empty GUID selects the inbox: GUID "default", the localized inbox title
        // and a due time of now. The app context supplies the title when the fragment has none.
        if (list == null || StringUtils2.isEmpty(list.guid)) {
            // Fall back to the inbox list.
            this.fragment.taskListGuid = "default";
            if (this.fragment.getContext() != null) {
                this.fragment.taskListTitle = this.fragment.getContext().getString(R.string.task_inbox);
            } else {
                this.fragment.taskListTitle = Evernote.getAppContext().getString(R.string.task_inbox);
            }
            this.fragment.dueTime = DateUtils2.INSTANCE.now();
            return;
        }
        // The stored GUID is the one requested at construction, not list.guid.
        this.fragment.taskListGuid = this.listGuid;
        this.fragment.taskListTitle = list.title;
    }

}
