/*
 * Runs one server note search as a Callable and returns its SearchResult, or null when the search
 * fails. call builds a NoteFilter from the task's fields and picks the session that owns the
 * notes: a linked notebook's session, the business session, or the account's own session. It opens
 * that session's search connection, runs findNotesMetaData, and then reports both the search and
 * its result to SearchTracker. The connection is closed whether the call ends normally or by an
 * exception.
 */
package com.evernote.util;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.NoteStoreConnection;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import app.model2.NoteFilter;
import app.model2.SearchResult;

public final class NetworkSearchTask implements Callable {
    public final boolean ascending;
    public final Account2 account;
    public final boolean business;
    public final LinkedNotebookInfo linkedNotebookRef;
    public final int maxNotes;
    /**
     * offset and maxNotes are passed unchanged to findNotesMetaData as the paging window.
     */
    public final int offset;
    public final int order;
    public final String words;

    public NetworkSearchTask(boolean ascending, int order, String words, Account2 account, LinkedNotebookInfo linkedNotebookRef, int offset, int maxNotes, boolean business) {
        this.ascending = ascending;
        this.order = order;
        this.words = words;
        this.account = account;
        this.linkedNotebookRef = linkedNotebookRef;
        this.offset = offset;
        this.maxNotes = maxNotes;
        this.business = business;
    }

    @Override
    public final Object call() {
        NoteStoreConnection syncConnection = null;
        boolean ascending = this.ascending;
        int order = this.order;
        String words = this.words;
        Account2 account = this.account;
        LinkedNotebookInfo linkedNotebookInfo = this.linkedNotebookRef;
        int offset = this.offset;
        int maxNotes = this.maxNotes;
        boolean business = this.business;
        NoteFilter noteFilter = new NoteFilter();
        noteFilter.setAscending(ascending);
        noteFilter.setOrder(order);
        noteFilter.setWords(words);
        // The filter carries the device's default time-zone id, read each time call runs.
        noteFilter.setTimeZone(TimeZone.getDefault().getID());
        noteFilter.setIncludeAllReadableWorkspaces(true);
        noteFilter.setInactive(false);
        noteFilter.setShowNotesInVelviTra(true);
        SearchResult searchResult = null;
        try {
            try {
                EvernoteSession session = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo());
                // The time is taken before the request, so the tracked timestamp marks when the
                // search started rather than when it ended.
                long currentTimeMillis = System.currentTimeMillis();
                if (linkedNotebookInfo != null) {
                    // A linked notebook takes precedence over the business flag. A shared notebook
                    // supplies its notebook GUID directly; otherwise the account's note store
                    // provider looks the GUID up from the linked notebook's GUID.
                    noteFilter.setNotebookGuid(linkedNotebookInfo.sharedNotebook != null ? linkedNotebookInfo.sharedNotebook.getNotebookGuid()
                            : account.getNoteStoreProvider().getNotebookGuidOf(linkedNotebookInfo.linkedNotebook.getGuid()));
                    BaseSession linkedNotebookSession = session.getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebookInfo.linkedNotebook);
                    syncConnection = linkedNotebookSession.getSearchSyncConnection();
                    searchResult = linkedNotebookSession.findNotesMetaData(syncConnection, noteFilter, offset, maxNotes);
                } else if (business) {
                    BaseSession businessSession = session.getBusinessSession(Evernote.getAppContext());
                    syncConnection = businessSession.getSearchSyncConnection();
                    searchResult = businessSession.findNotesMetaData(syncConnection, noteFilter, offset, maxNotes);
                } else {
                    syncConnection = session.getSearchSyncConnection();
                    searchResult = session.findNotesMetaData(syncConnection, noteFilter, offset, maxNotes);
                }
                SearchTracker.SearchInfo searchInfo = new SearchTracker.SearchInfo();
                searchInfo.filter = noteFilter;
                searchInfo.business = business;
                searchInfo.timestamp = currentTimeMillis;
                // A null result is still tracked, with totalNotes and searchContext set to null,
                // and trackResult also receives the null.
                searchInfo.totalNotes = searchResult != null ? Integer.valueOf(searchResult.getTotalNotes()) : null;
                searchInfo.searchContext = searchResult != null ? searchResult.getSearchContextBytes() : null;
                SearchTracker.trackSearch(session, searchInfo);
                SearchTracker.trackResult(searchResult);
            } catch (Exception e) {
                SearchUtils.LOG.error("networkSearch()::error ", (Throwable) e);
            }
        } catch (Throwable throwable) {
            if (syncConnection != null) {
                syncConnection.close();
            }
            throw throwable;
        }
        // The connection is closed once, after a successful search as well as after a logged failure
        if (syncConnection != null) {
            syncConnection.close();
        }
        return searchResult;
    }
}
