package com.evernote.task.ui.fragment;

import kotlin.jvm.functions.Function1;

public final class TaskInputBooleanInvoker implements Function1 {

    public final TaskInputFragment fragment;
    public final boolean flag;

    public TaskInputBooleanInvoker(TaskInputFragment fragment, boolean flag) {
        this.fragment = fragment;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object o) {
        // The argument must be an Integer priority; flag is passed through unchanged.
        TaskInputFragment.setPriority(fragment, flag, (Integer) o);
        return null;
    }

}
