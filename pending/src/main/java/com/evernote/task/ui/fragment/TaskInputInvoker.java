package com.evernote.task.ui.fragment;

import app.functional.a_2;

public final class TaskInputInvoker implements a_2 {

    public final TaskInputFragment fragment;

    public TaskInputInvoker(TaskInputFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Takes no argument; each invocation opens the AI dialog on the fragment.
     */
    @Override
    public final Object invoke() {
        TaskInputFragment.showAiDialog(fragment);
        return null;
    }

}
