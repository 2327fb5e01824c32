/*
 * Wraps a static TaskDetailFragment callback as a Kotlin Function1 and keeps the fragment to pass
 * along with each result.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.ui.presenter.TaskOperateResult;

/**
 * Passes an update result to TaskDetailFragment.onUpdateResult and returns kotlin.Unit.INSTANCE.
 */
public final class TaskDetailResultHandlerQ implements kotlin.jvm.functions.Function1 {
    public final TaskDetailFragment detailFragment;

    public TaskDetailResultHandlerQ(TaskDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a TaskOperateResult (null also passes the cast), otherwise invoke
        // throws ClassCastException.
        TaskDetailFragment.onUpdateResult(this.detailFragment, (TaskOperateResult) obj);
        return kotlin.Unit.INSTANCE;
    }
}
