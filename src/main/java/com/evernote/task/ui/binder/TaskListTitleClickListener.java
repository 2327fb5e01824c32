/*
 * Handles a tap on a title row's add button. It gives haptic feedback and then calls the binder's
 * AddClickListener.
 */
package com.evernote.task.ui.binder;

import android.view.View;

    class TaskListTitleClickListener implements View.OnClickListener {
        final TaskListTitleBinder binder;

        TaskListTitleClickListener(TaskListTitleBinder taskListTitleBinder) {
            this.binder = taskListTitleBinder;
        }

        @Override
        public final void onClick(View view) {
            // While the binder has no listener, the tap produces neither haptic feedback nor a
            // callback.
            if (binder.listener != null) {
                view.performHapticFeedback(6, 2);
                binder.listener.onAddClick();
            }
        }
    }
