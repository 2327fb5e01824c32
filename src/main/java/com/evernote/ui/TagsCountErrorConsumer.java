/*
 * Logs errors from the tags count stream as errors and does nothing else.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

final class TagsCountErrorConsumer implements Consumer {

    /**
     * The activity argument is not stored.
     */
    TagsCountErrorConsumer(SmartNotebookSettingsActivity smartNotebookSettingsActivity) {
    }

    @Override
    public void accept(Object obj) throws Exception {
        SmartNotebookSettingsActivity.LOG.error("Failed to get tags count", (Throwable) obj);
    }
}
