/*
 * Kotlin callback that forwards a chosen priority, with the flag captured at creation, to
 * TaskInputFragment.setPriority.
 */
package com.evernote.task.ui.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TaskInputBooleanInvoker implements Function1<Integer, Unit> {

    public final TaskInputFragment fragment;
    public final boolean flag;

    public TaskInputBooleanInvoker(TaskInputFragment fragment, boolean flag) {
        this.fragment = fragment;
        this.flag = flag;
    }

    @Override
    public final Unit invoke(Integer o) {
        // The Integer is handed on exactly as the picker delivered it.
        fragment.setPriority(flag, o);
        return null;
    }

}
