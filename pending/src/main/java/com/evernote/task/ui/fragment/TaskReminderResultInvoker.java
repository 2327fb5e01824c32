package com.evernote.task.ui.fragment;

import com.evernote.task.ui.presenter.TaskOperateResult;

import app.functional.l_2;
import ts.r_2;

public final class TaskReminderResultInvoker implements l_2 {
    public final TaskReminderFragment fragment;

    public TaskReminderResultInvoker(TaskReminderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument must be a TaskOperateResult; the same value is returned whatever the
        // outcome.
        TaskReminderFragment.onOperateFinished(this.fragment, (TaskOperateResult) o);
        return r_2.a;
    }
}
