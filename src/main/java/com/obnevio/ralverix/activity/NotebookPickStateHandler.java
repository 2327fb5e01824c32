/*
 * Three-argument callback that casts its inputs to Boolean, String and Integer, in that order, and
 * passes them with the captured activity to onSelectionChanged; an argument of another type throws
 * ClassCastException.
 */
package com.obnevio.ralverix.activity;

import kotlin.jvm.functions.Function3;

public final class NotebookPickStateHandler implements Function3 {

    public final RalveRixNotebookPickActivity activity;

    public NotebookPickStateHandler(RalveRixNotebookPickActivity ralveRixNotebookPickActivity) {
        this.activity = ralveRixNotebookPickActivity;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        RalveRixNotebookPickActivity.onSelectionChanged(this.activity, (Boolean) first, (String) second, (Integer) third);
        return null;
    }
}
