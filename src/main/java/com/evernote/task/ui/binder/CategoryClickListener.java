/*
 * Handles a tap on a category header. It turns the header's arrow to the opposite state and then
 * tells the binder's listener the expansion state held before the tap.
 */
package com.evernote.task.ui.binder;

import android.view.View;

import com.evernote.task.model.TaskCategoryInfo;

    class CategoryClickListener implements View.OnClickListener {
        final TaskCategoryBinder binder;
        final TaskCategoryInfo info;
        final TaskCategoryBinder.TaskGroupHolder holder;

        CategoryClickListener(TaskCategoryBinder taskCategoryBinder, TaskCategoryInfo taskCategoryInfo, TaskCategoryBinder.TaskGroupHolder taskGroupHolder) {
            this.binder = taskCategoryBinder;
            this.info = taskCategoryInfo;
            this.holder = taskGroupHolder;
        }


        @Override
        public void onClick(View view) {
            // info.isExpanded is read but not changed here, so the listener gets the old value and
            // decides the new state.
            boolean isExpanded = info.isExpanded;
            // Example: an expanded category (true) animates to -90 and the listener receives true;
            // a collapsed one animates to 0 and the listener receives false.
            TaskCategoryBinder.animateRotation(binder, holder.arrowView, !isExpanded ? 0 : -90);
            binder.listener.onExpandChanged(info, isExpanded);
        }
    }
