package com.evernote.task.ui.fragment;

import com.evernote.task.ui.presenter.TaskOperateResult;

import app.functional.l_2;
import ts.r_2;

public final class NoOpResultInvoker implements l_2 {

    public static final NoOpResultInvoker INSTANCE = new NoOpResultInvoker();

    private NoOpResultInvoker() {
    }

    @Override
    public final Object invoke(Object o) {
        // The result is ignored; only the cast runs, so a wrong type still throws.
        TaskOperateResult result = (TaskOperateResult) o;
        int i = TaskFragment.DEFAULT_INT;
        return r_2.a;
    }

}
