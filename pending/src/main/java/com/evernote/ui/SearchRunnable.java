/*
 * Runs one search for the stored query: a session is built from the application context, its
 * header goes to the activity first, then each result is passed on with the keyword and highlight
 * flag.
 */
package com.evernote.ui;

import com.evernote.ui.search.SearchResult;
import com.evernote.ui.search.SearchSession;
import java.util.Iterator;

class SearchRunnable implements Runnable {
    final SearchActivity activity;
    final String keyword;
    final String query;
    final boolean highlight;

    SearchRunnable(SearchActivity activity, String q, String k, boolean h) {
        this.activity = activity;
        this.query = q;
        this.keyword = k;
        this.highlight = h;
    }

    public void run() {
        SearchSession session = SearchSession.create(this.activity.getApplicationContext(), this.query);
        Iterator<SearchResult> results = session.getResults();
        this.activity.updateHeader(session.buildHeader(this.activity));
        // With no results, only updateHeader is called.
        while (results.hasNext()) {
            this.activity.addSearchResult(results.next(), this.keyword, this.highlight);
        }
    }
}
