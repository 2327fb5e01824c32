/*
 * Receives a value from an RxJava stream and shows it as the notebook preference's summary; the
 * value must be a String, or the cast throws.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class NotebooksSummaryConsumer implements Consumer {
    final NotebooksPreferenceFragment fragment;

    NotebooksSummaryConsumer(NotebooksPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object summary) throws Exception {
        String name = (String)summary;
        fragment.notebookPreference.setSummary(name);
    }
}
