/*
 * Answers TaskItemHelper's per-position swipe questions by asking the fragment's presenter. It
 * also turns a finished swipe into the matching presenter action.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.ui.TaskItemHelper;
import com.evernote.task.ui.presenter.TaskListPresenter;

class TaskFragmentItemHelperCallback implements TaskItemHelper.SwipeCallbacks {
    final TaskFragment fragment;

    TaskFragmentItemHelperCallback(TaskFragment classFragment) {
        fragment = classFragment;
    }

    @Override
    public boolean canSwipeLeft(int position) {
        return fragment.presenter.isSelectableAt(position);
    }

    @Override
    public boolean hasDueTime(int position) {
        return fragment.presenter.hasDueTimeAt(position);
    }

    @Override
    public boolean canSwipeRight(int position) {
        return fragment.presenter.canEditAt(position);
    }

    /**
     * The node value picks the action: 2 removes the task, 4 opens the list picker and rebinds the
     * row, and 8 opens due-time editing. Any other value does nothing.
     */
    @Override
    public void onItemSwiped(int i, int node) {
        if (node != 2) {
            if (node != 4) {
                if (node == 8) {
                    fragment.presenter.onDueTimeClick(i);
                }
            } else {
                fragment.presenter.onTaskListPick(i);
                // Only the list-pick branch rebinds the row at i through the adapter.
                fragment.adapter.notifyItemChanged(i);
            }
        } else {
            fragment.presenter.onRemoveTask(i);
        }
    }

    @Override
    public boolean hasCategory(int position) {
        // hasCategory reports the presenter's isMovableAt, not a category lookup.
        return fragment.presenter.isMovableAt(position);
    }
}
