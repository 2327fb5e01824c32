/*
 * Takes a Boolean from an RxJava stream and forwards it to the notebook fragment's page-dot reset
 * handler.
 */
package com.obnevio.ralverix.notebook;

import io.reactivex.functions.Consumer;

class NotebookBooleanConsumer implements Consumer {
    final RalveRixNotebookFragment fragment;

    NotebookBooleanConsumer(RalveRixNotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object obj) throws Exception {
        Boolean reset = (Boolean) obj;
        RalveRixNotebookFragment.handleResetPageDots(fragment, reset);
    }
}
