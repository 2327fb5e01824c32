/*
 * No-argument Kotlin callback that opens the AI dialog on the bound input fragment each time it is
 * invoked.
 */
package com.evernote.task.ui.fragment;

import kotlin.jvm.functions.Function0;

public final class TaskInputInvoker implements Function0<kotlin.Unit> {

    public final TaskInputFragment fragment;

    public TaskInputInvoker(TaskInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final kotlin.Unit invoke() {
        TaskInputFragment.showAiDialog(fragment);
        return null;
    }

}
