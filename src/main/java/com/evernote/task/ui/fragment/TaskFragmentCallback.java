/*
 * A Kotlin function that forwards a chosen sort value to TaskFragment.onSortSelected.
 */
package com.evernote.task.ui.fragment;

public final class TaskFragmentCallback implements kotlin.jvm.functions.Function1 {
    public final Object fragment;

    public TaskFragmentCallback(Object taskFragment, int unused) {
        this.fragment = taskFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to Integer and the fragment to TaskFragment. invoke returns null,
        // not Unit.
        TaskFragment.onSortSelected((TaskFragment) fragment, (Integer) obj);
        return null;
    }
}
