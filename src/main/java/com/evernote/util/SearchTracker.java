package com.evernote.util;

import androidx.annotation.Nullable;

import com.evernote.client.BaseSession;
import com.evernote.client.tracker.Tracker;

import app.model2.NoteFilter;
import app.model2.SearchResult;

/**
 * Records the server searches of NetworkSearchTask / NetworkSearchV3Task: each search (personal or
 * business, with its words and the number of notes the service found) and the size of the result
 * page it returned, as "search" events of the tracker. */
public final class SearchTracker {

    /** One server search, filled in by the task that ran it. */
    public static final class SearchInfo {
        public NoteFilter filter;
        public boolean business;
        /** When the search started (ms). */
        public long timestamp;
        /** Notes matching the filter on the service; null when no result came back. */
        @Nullable
        public Integer totalNotes;
        /** The service's search context of the result; null when none came back. */
        @Nullable
        public byte[] searchContext;
    }

    private SearchTracker() {
    }

    public static void trackSearch(@Nullable BaseSession session, SearchInfo info) {
        if (info == null) {
            return;
        }
        String scope = info.business ? "business" : "personal";
        boolean scoped = info.filter != null && info.filter.getNotebookGuid() != null;
        Tracker.trackEvent("search", "server_search", scoped ? scope + "_notebook" : scope,
                info.totalNotes == null ? 0L : info.totalNotes.longValue());
        SearchUtils.LOG.debug("trackSearch()::" + scope + " total=" + info.totalNotes + " took="
                + (System.currentTimeMillis() - info.timestamp) + "ms", null);
    }

    public static void trackResult(@Nullable SearchResult result) {
        trackResult(result, "server");
    }

    public static void trackResultV3(@Nullable SearchResult result) {
        trackResult(result, "server_v3");
    }

    private static void trackResult(@Nullable SearchResult result, String label) {
        if (result == null) {
            Tracker.trackEvent("search", "server_no_result", label, 0L);
            return;
        }
        int returned = result.getNotes() == null ? 0 : result.getNotes().size();
        Tracker.trackEvent("search", "server_result_count", label, (long) returned);
    }
}
