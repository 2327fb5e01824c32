/*
 * Receives the notebook list from an RxJava stream and posts it to the UI thread. There
 * SelectorListUpdateRunnable applies it to the selector fragment, because view updates must run on
 * that thread.
 */
package com.obnevio.ralverix.notebook;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

class SelectorListConsumer implements Consumer {
    final RalveRixNotebookSelectorFragment fragment;

    SelectorListConsumer(RalveRixNotebookSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object obj) throws Exception {
        ArrayList items = (ArrayList) obj;
        fragment.mActivity.runOnUiThread(new SelectorListUpdateRunnable(this, items));
    }
}
