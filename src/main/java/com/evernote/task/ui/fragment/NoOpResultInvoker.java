/*
 * Shared stateless Kotlin callback that casts its argument to TaskOperateResult and returns Unit
 * without doing anything further with that result.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.ui.presenter.TaskOperateResult;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class NoOpResultInvoker implements Function1 {

    public static final NoOpResultInvoker INSTANCE = new NoOpResultInvoker();

    private NoOpResultInvoker() {
    }

    @Override
    public final Object invoke(Object o) {
        TaskOperateResult result = (TaskOperateResult) o;
        int i = TaskFragment.DEFAULT_INT;
        return Unit.INSTANCE;
    }

}
