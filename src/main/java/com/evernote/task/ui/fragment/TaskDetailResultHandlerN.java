/*
 * Wraps a static TaskDetailFragment callback as a Kotlin one-argument function, so it can be
 * passed to code that expects Function1.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.ui.presenter.TaskOperateResult;

/**
 * Passes a completion result to TaskDetailFragment.onCompleteResult and returns kotlin.Unit.INSTANCE.
 */
public final class TaskDetailResultHandlerN implements kotlin.jvm.functions.Function1 {
    public final TaskDetailFragment detailFragment;

    public TaskDetailResultHandlerN(TaskDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to TaskOperateResult, so passing any other type makes invoke throw
        // ClassCastException.
        TaskDetailFragment.onCompleteResult(this.detailFragment, (TaskOperateResult) obj);
        return kotlin.Unit.INSTANCE;
    }
}
