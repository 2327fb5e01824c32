/*
 * One-argument callback that passes each Integer it receives, together with the captured activity
 * and page list, to onUploadProgress; an argument that is not an Integer throws
 * ClassCastException.
 */
package com.obnevio.ralverix.activity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class NotebookPickCountHandler implements Function1 {

    public final RalveRixNotebookPickActivity activity;
    public final ArrayList pages;

    public NotebookPickCountHandler(RalveRixNotebookPickActivity ralveRixNotebookPickActivity, ArrayList arrayList) {
        this.activity = ralveRixNotebookPickActivity;
        this.pages = arrayList;
    }

    @Override
    public final Object invoke(Object obj) {
        RalveRixNotebookPickActivity.onUploadProgress(this.activity, this.pages, (Integer) obj);
        return null;
    }
}
