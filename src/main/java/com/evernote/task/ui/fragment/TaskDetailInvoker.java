/*
 * Kotlin callback that receives a chosen priority as an Integer. It passes that priority, together
 * with the flag and text captured at creation, to TaskDetailFragment.onPriorityChosen.
 */
package com.evernote.task.ui.fragment;

import kotlin.jvm.functions.Function1;

public final class TaskDetailInvoker implements Function1 {

    public final TaskDetailFragment fragment;
    public final boolean flag;
    public final String text;

    public TaskDetailInvoker(TaskDetailFragment fragment, boolean flag, String text) {
        this.fragment = fragment;
        this.flag = flag;
        this.text = text;
    }

    @Override
    public final Object invoke(Object o) {
        TaskDetailFragment.onPriorityChosen(fragment, flag, text, (Integer) o);
        return null;
    }

}
