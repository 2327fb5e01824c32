package com.evernote.task.ui.fragment;

import com.evernote.task.ui.presenter.TaskOperateResult;

/**
 * Passes a completion result to TaskDetailFragment.onCompleteResult and returns ts.r_2.a.
 */
public final class TaskDetailResultHandlerN implements bt.l_2 {
    public final TaskDetailFragment detailFragment;

    public TaskDetailResultHandlerN(TaskDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        TaskDetailFragment.onCompleteResult(this.detailFragment, (TaskOperateResult) obj);
        return ts.r_2.a;
    }
}
