/*
 * Logs a warning naming the stored notebook, then accepts every throwable by returning true; the
 * throwable itself is neither inspected nor logged.
 */
package com.evernote.provider;

import app.helper.ValueBuilders;

class LinkedNotebookTimeoutFilter implements io.reactivex.functions.Predicate<Throwable> {
    final String notebookName;

    LinkedNotebookTimeoutFilter(SearchProvider.Search.Linked linked, String notebookName) {
        this.notebookName = notebookName;
    }

    @Override
    public boolean test(Throwable th) throws Exception {
        SearchProvider.log.warn(ValueBuilders.newBuilderFrom("search all linked notebooks, timeout for ").append(this.notebookName).toString(), null);
        return true;
    }
}
