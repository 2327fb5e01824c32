/*
 * Runs an online note search one page of up to 200 results at a time and caches the results in the
 * local search tables. The first page inserts a search_definitions row. Each page with notes then
 * inserts search_results rows in its own transaction and raises cachedUsn to the highest note USN
 * seen. The task returns the new definition row, or the caller's original row if a request fails.
 * It blocks throughout, so it must run off the main thread.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.image.Note;
import app.model2.SearchResult;
import app.search.SearchType;

import com.evernote.client.LinkedNotebookInfo;
import com.evernote.util.SearchUtils;

import types.SearchOrder;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

class OnlineSearchTask implements Callable<Object> {
    final SQLiteDatabase database;
    final SearchHelper.SearchDefinitionRow searchResult;
    final int updateSequenceNum;
    final SearchHelper.SearchHelperImpl owner;
    final String linkedNotebookGuid;
    final String query;

    OnlineSearchTask(SearchHelper.SearchHelperImpl owner, SQLiteDatabase database, String linkedNotebookGuid, SearchHelper.SearchDefinitionRow searchResult, String query, int updateSequenceNum) {
        this.owner = owner;
        this.database = database;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.searchResult = searchResult;
        this.query = query;
        this.updateSequenceNum = updateSequenceNum;
    }

    @Override
    public Object call() throws Exception {
        // Blocks until the linked notebook info for linkedNotebookGuid is loaded.
        LinkedNotebookInfo lni = this.owner.account.getDescendantNotebookProvider().queryLinkedNotebookInfo(this.database, this.linkedNotebookGuid).blockingGet();
        // Works on a copy so that searchResult stays unchanged for the failure return below.
        SearchHelper.SearchDefinitionRow searchRow = new SearchHelper.SearchDefinitionRow(this.searchResult.searchId, this.searchResult.cachedUsn, this.searchResult.isDirty, this.searchResult.notebookUsn);
        int offset = 0;
        while (true) {
            // onErrorComplete turns any error, the 30-second timeout included, into an empty
            // result, and blockingGet then yields null.
            SearchResult result = (SearchResult) SearchUtils.networkSearchNotes(this.owner.account, false, SearchOrder.RELEVANCE.getValue(), offset, 200, this.query, lni, false).timeout(30000L, TimeUnit.MILLISECONDS).onErrorComplete(new OnlineSearchTimeoutPredicate(this)).blockingGet();
            if (result == null) {
                // A failure on a later page also returns the caller's row, while the pages already
                // inserted stay in the tables.
                return this.searchResult;
            }
            StringBuilder sb;
            if (offset == 0) {
                ContentValues resultRow = new ContentValues();
                List<String> highlights = result.getSearchedWords();
                // The searched words are joined with newlines, e.g. ["cat", "dog"] becomes
                // "cat\ndog". With no words, the words column is left out.
                if (highlights == null || highlights.size() <= 0) {
                    sb = null;
                } else {
                    sb = new StringBuilder();
                    sb.append(highlights.get(0));
                    for (int i = 1; i < highlights.size(); i++) {
                        String highlight = highlights.get(i);
                        sb.append("\n");
                        sb.append(highlight);
                    }
                }
                resultRow.put("grammar", this.query);
                resultRow.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
                // A query with a date filter is stored with usn 0 instead of the current update
                // sequence number.
                if (!SearchUtils.hasDateFilter(this.query)) {
                    resultRow.put("usn", Integer.valueOf(this.updateSequenceNum));
                } else {
                    resultRow.put("usn", Integer.valueOf(0));
                }
                resultRow.put("linked_notebook_guid", this.linkedNotebookGuid);
                if (sb != null) {
                    resultRow.put("words", sb.toString());
                }
                // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
                searchRow.searchId = this.database.insert("search_definitions", null, resultRow);
                // Reset so that cachedUsn becomes the maximum over the notes fetched by this
                // search.
                searchRow.cachedUsn = 0;
            }
            List<Note> notes = result.getNotes();
            offset += notes == null ? 0 : notes.size();
            int totalNotes = result.getTotalNotes();
            if (!(notes == null || notes.isEmpty())) {
                try {
                    List<Note> deepSearchResults = result.getDeepSearchResultNotes();
                    // Guids of the deep-search hits, used to flag matching rows with
                    // is_deep_search_result = 1.
                    HashSet<String> deepSearchGuids = new HashSet<>();
                    if (!(deepSearchResults == null || deepSearchResults.isEmpty())) {
                        for (Note dsr : deepSearchResults) {
                            deepSearchGuids.add(dsr.getGuid());
                        }
                    }
                    this.database.beginTransaction();
                    for (Note note : notes) {
                        int usn = note.getUpdateSequenceNum();
                        if (usn > searchRow.cachedUsn) {
                            searchRow.cachedUsn = usn;
                        }
                        ContentValues vals = new ContentValues();
                        vals.put("search_def_id", Long.valueOf(searchRow.searchId));
                        vals.put("guid", note.getGuid());
                        vals.put("is_deep_search_result", Integer.valueOf(deepSearchGuids.contains(note.getGuid()) ? 1 : 0));
                        this.database.insert("search_results", null, vals);
                    }
                    this.database.setTransactionSuccessful();
                } catch (Exception e) {
                    SearchHelper.LOG.error(e.toString(), e);
                } finally {
                    this.database.endTransaction();
                }
            }
            // With 450 total notes, pages of 200, 200 and 50 bring offset to 450 and stop here. An
            // empty page stops here too, as the offset would not move on.
            if (offset >= totalNotes || notes == null || notes.isEmpty()) {
                SearchHelper.LOG.info("searchOnlineAndStoreResultsInDbV2 Retrieved " + totalNotes + " results.", null);
                // Set even when the search found no notes.
                this.owner.linkedResultsFound = true;
                return searchRow;
            }
        }
    }
}
