/*
 * One-argument callback bound to a pick activity and a page list. Each Integer it receives is
 * passed with them to onDownloadProgress; an argument of another type throws ClassCastException.
 */
package com.obnevio.ralverix.activity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class NotebookPickPageSelector implements Function1 {

    public NotebookPickPageSelector(RalveRixNotebookPickActivity ralveRixNotebookPickActivity, ArrayList arrayList) {
        this.activity = ralveRixNotebookPickActivity;
        this.pages = arrayList;
    }

    public final ArrayList pages;
    public final RalveRixNotebookPickActivity activity;

    @Override
    public final Object invoke(Object obj) {
        RalveRixNotebookPickActivity.onDownloadProgress(this.activity, this.pages, (Integer) obj);
        return null;
    }
}
