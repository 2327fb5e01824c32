/*
 * Wraps a static TaskDetailFragment callback as a Kotlin Function1, holding the fragment that
 * receives the result.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.ui.presenter.TaskOperateResult;

/**
 * Passes a delete result to TaskDetailFragment.onDeleteResult and returns kotlin.Unit.INSTANCE.
 */
public final class TaskDetailResultHandlerT implements kotlin.jvm.functions.Function1 {
    public final TaskDetailFragment detailFragment;

    public TaskDetailResultHandlerT(TaskDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to TaskOperateResult, so any other runtime type makes invoke throw
        // ClassCastException.
        TaskDetailFragment.onDeleteResult(this.detailFragment, (TaskOperateResult) obj);
        return kotlin.Unit.INSTANCE;
    }
}
