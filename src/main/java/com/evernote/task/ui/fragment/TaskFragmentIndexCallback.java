/*
 * A Kotlin function that passes a selected header-menu value, together with the view captured at
 * construction, to TaskFragment.onHeaderMenuSelected.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

public final class TaskFragmentIndexCallback implements kotlin.jvm.functions.Function1 {
    public final TaskFragment fragment;
    public final View view;

    public TaskFragmentIndexCallback(TaskFragment taskFragment, View view) {
        this.fragment = taskFragment;
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be an Integer, and invoke returns null.
        TaskFragment.onHeaderMenuSelected(this.fragment, this.view, (Integer) obj);
        return null;
    }
}
