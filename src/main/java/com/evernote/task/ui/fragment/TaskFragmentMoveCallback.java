/*
 * Drives drag-to-reorder for the task list across three calls that make up one drag. canDrag
 * records the dragged task and its start position and turns pull-to-refresh off. onItemMove moves
 * rows in the presenter and the adapter and remembers the latest target. onDragFinished reports
 * the whole move once to the presenter, turns refresh back on and clears the recorded state. The
 * fields hold one drag at a time, so the calls must come in that order.
 */
package com.evernote.task.ui.fragment;

import app.sync.SyncUtils;
import com.evernote.task.model.Task;
import com.evernote.ui.EvernoteFragment;
import com.evernote.task.ui.TaskItemHelper;
import com.evernote.task.ui.presenter.TaskListPresenter;
import com.obnevio.task.matrix.helper.ItemMoveHelperCallback;
import com.obnevio.task.matrix.helper.TaskTracker;
import logging2.Logger2;

class TaskFragmentMoveCallback implements ItemMoveHelperCallback.MoveListener {
    /**
     * Set by canDrag, read by onDragFinished, then set back to null.
     */
    private Task draggedTask;
    private int fromPosition;
    final TaskFragment fragment;
    final TaskItemHelper helper;

    /**
     * The latest target from onItemMove. If a drag ends without any move, -1 is what gets passed
     * to presenter.onTaskMoved.
     */
    private int toPosition = -1;
    TaskFragmentMoveCallback(TaskFragment fragment, TaskItemHelper helper) {
        this.fragment = fragment;
        this.helper = helper;
    }

    @Override
    public void onDragFinished() {
        EvernoteFragment.LOG.debug(" onMoveCompleted ", null);
        // Any exception is logged and swallowed, so the reset below still runs. This includes the
        // NullPointerException from a null draggedTask when canDrag could not record one.
        try {
            fragment.refreshLayout.setEnableRefresh(true);
            TaskTracker.trackEvent("quadrant_page", "task_drag", draggedTask.isTaskFinished() ? "-undone" : "-done", fragment.priorityLevel);
            fragment.presenter.onTaskMoved(draggedTask, fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2 logger2 = EvernoteFragment.LOG;
            logger2.error(" onMoveCompleted " + e, null);
        }
        // Cleared so the next drag does not start from stale positions.
        draggedTask = null;
        toPosition = -1;
        fromPosition = -1;
    }

    @Override
    public int getDragFlags(int position) {
        // No drag flags are offered while a swipe is in progress; otherwise the fixed flag value 3
        // is returned.
        if (helper.isSwiping()) {
            return 0;
        } else {
            return 3;
        }
    }

    @Override
    public boolean canDrag(int position) {
        // When the presenter allows the drag, refresh is switched off here and stays off until
        // onDragFinished turns it back on.
        boolean enabled = this.fragment.presenter.canDragAt(position);
        if (enabled) {
            this.fragment.refreshLayout.setEnableRefresh(false);
            try {
                // If this lookup throws, the error is logged and the previous draggedTask and
                // fromPosition stay in place. The method still returns enabled.
                this.draggedTask = (Task)this.fragment.presenter.getTaskData().getItems().get(position);
                this.fromPosition = position;
            } catch (Exception e) {
                Logger2 logger2 = EvernoteFragment.LOG;
                logger2.error(" isMoveEnabled " + e, null);
            }
        }
        Logger2 logger2 = EvernoteFragment.LOG;
        StringBuilder sb = new StringBuilder();
        sb.append(" isMoveEnabled ");
        sb.append(position);
        sb.append(" ");
        sb.append(enabled);
        logger2.debug(sb.toString(), null);
        return enabled;
    }

    @Override
    public boolean onItemMove(int from, int to) {
        // Recorded before the presenter call, so it holds the latest requested target even when
        // the move is refused.
        this.toPosition = to;
        boolean moved = this.fragment.presenter.onItemMove(from, to);
        if (moved) {
            // Haptic feedback fires only for moves the presenter accepted and reports as a
            // task/category pair.
            if (this.fragment.presenter.isTaskCategoryPair(from, to)) {
                this.fragment.recyclerView.performHapticFeedback(6, 2);
            }
            // The adapter is told only about accepted moves, which keeps the shown rows in line
            // with the presenter's list.
            this.fragment.adapter.notifyItemMoved(from, to);
        }
        Logger2 logger2 = EvernoteFragment.LOG;
        SyncUtils.logAppended(new StringBuilder(" onItemMove ").append(from).append(" ").append(to).append(" "), moved, logger2, null);
        return moved;
    }

    @Override
    public boolean isLongPressEnabled() {
        return true;
    }
}
