/*
 * Kotlin callback that casts its argument to TaskOperateResult, hands it to
 * TaskReminderFragment.onOperateResult for the bound fragment and returns Unit.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.ui.presenter.TaskOperateResult;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class TaskReminderResultInvoker implements Function1 {
    public final TaskReminderFragment fragment;

    public TaskReminderResultInvoker(TaskReminderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object o) {
        TaskReminderFragment.onOperateResult(this.fragment, (TaskOperateResult) o);
        return Unit.INSTANCE;
    }
}
