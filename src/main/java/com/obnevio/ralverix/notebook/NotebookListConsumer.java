/*
 * Adapts a one-argument callback into RalveRixNotebookContentFragment.refreshPagesAndSync with the
 * captured fragment and the supplied value cast to List; it returns null.
 */
package com.obnevio.ralverix.notebook;

import java.util.List;

import app.functional.UnaryFunction;

public final class NotebookListConsumer implements UnaryFunction {
    public final RalveRixNotebookContentFragment fragment;

    public NotebookListConsumer(RalveRixNotebookContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override // app.functional.UnaryFunction
    public final Object invoke(Object obj) {
        RalveRixNotebookContentFragment.refreshPagesAndSync(this.fragment, (List) obj);
        return null;
    }
}
