/*
 * Runs a note search in one linked notebook, pages through the results, and stores them as one
 * search definition row plus one search_results row per note GUID. It copies the incoming Result
 * and fetches pages of up to 200 notes until the reported total is reached or an empty page
 * arrives. It returns the copy, carrying the new definition id and the highest note update
 * sequence number seen. A null page returns the original Result and leaves the owner's finished
 * flag unset.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.room.entity.search.BaseDataBase;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.util.SearchUtil;
import app.model2.SearchResult;
import app.image.Note;
import app.image.NoteSortOrder;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

class SearchResultsSyncTask implements Callable<SearchProvider.Result> {
    final SQLiteDatabase database;
    final String grammar;
    final String linkedNotebookGuid;
    final SearchProvider.Search owner;
    final SearchProvider.Result result;
    final int usn;

    SearchResultsSyncTask(SearchProvider.Search search, SQLiteDatabase database, String linkedNotebookGuid, SearchProvider.Result result, String grammar, int usn) {
        this.owner = search;
        this.database = database;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.result = result;
        this.grammar = grammar;
        this.usn = usn;
    }

    @Override // java.util.concurrent.Callable
    public SearchProvider.Result call() throws Exception {
        LinkedNotebookInfo linkedNotebookInfo = (LinkedNotebookInfo) this.owner.account.getLinkedNotebookHelper().loadLinkedNotebookInfo(this.database, this.linkedNotebookGuid).d();
        SearchProvider.Result result = this.result;
        // Work on a copy so the caller's Result stays unchanged if a later page comes back null.
        SearchProvider.Result result2 = new SearchProvider.Result(result.definitionId, result.usn, result.count, result.limit);
        int offset = 0;
        int totalNotes;
        do {
            SearchResult searchResult = (SearchResult) SearchUtil.searchNotes(this.owner.account, false, NoteSortOrder.UPDATED.getValue(), offset, 200, this.grammar, linkedNotebookInfo, false).z(1000L, TimeUnit.MILLISECONDS).s(new NetworkSearchTimeoutFilter(this)).d();
            // A null page, even on the first request, abandons the task; rows already inserted for
            // earlier pages stay in the database.
            if (searchResult == null) {
                return this.result;
            }
            // Only the first page creates the search definition; later pages reuse its id.
            if (offset == 0) {
                ContentValues contentValues = new ContentValues();
                List<String> searchedWords = searchResult.getSearchedWords();
                StringBuilder words = null;
                // Searched words are joined with newline separators, so cat and dog are stored as
                // "cat\ndog"; with no words the column is left out.
                if (searchedWords != null && searchedWords.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(searchedWords.get(0));
                    int wordIndex = 1;
                    while (wordIndex < searchedWords.size()) {
                        String word = searchedWords.get(wordIndex);
                        builder.append("\n");
                        builder.append(word);
                        wordIndex++;
                    }
                    words = builder;
                }
                contentValues.put("grammar", this.grammar);
                contentValues.put("type", Integer.valueOf(BaseDataBase.SEARCH.getValue()));
                // Grammars that ignore the USN store 0 instead of the requested usn.
                if (!SearchUtil.ignoresUsn(this.grammar)) {
                    contentValues.put("usn", Integer.valueOf(this.usn));
                } else {
                    contentValues.put("usn", (Integer) 0);
                }
                contentValues.put("linked_notebook_guid", this.linkedNotebookGuid);
                if (words != null) {
                    contentValues.put("words", words.toString());
                }
                // insert returns -1 if the row could not be written, and that id is then used for
                // every result row; usn restarts at 0 so it can be raised to the highest note USN
                // below.
                result2.definitionId = this.database.insert("search_definitions", null, contentValues);
                result2.usn = 0;
            }
            // Offset advances by the notes actually returned: with 450 total notes, requests start
            // at 0, 200 and 400, and offset ends at 450, which ends the loop.
            if (searchResult.getNotes() == null) {
                offset += 0;
            } else {
                offset += searchResult.getNotes().size();
            }
            totalNotes = searchResult.getTotalNotes();
            // An empty page stops paging even when offset is still below the total, so the same
            // offset is never requested again.
            if (searchResult.getNotes() == null || searchResult.getNotes().isEmpty()) {
                break;
            }
            List<Note> notes = searchResult.getNotes();
            if (notes != null && notes.size() > 0) {
                // Each page is written in its own transaction; a thrown exception is logged and
                // leaves the transaction unmarked, so endTransaction rolls back that page's rows
                // while paging continues.
                this.database.beginTransaction();
                try {
                    for (Note note : notes) {
                        int updateSequenceNum = note.getUpdateSequenceNum();
                        if (updateSequenceNum > result2.usn) {
                            result2.usn = updateSequenceNum;
                        }
                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("search_def_id", Long.valueOf(result2.definitionId));
                        contentValues2.put("guid", note.getGuid());
                        this.database.insert("search_results", null, contentValues2);
                    }
                    this.database.setTransactionSuccessful();
                } catch (Exception e) {
                    SearchProvider.log.error(e.toString(), e);
                }
                this.database.endTransaction();
            }
        } while (offset < totalNotes);
        SearchProvider.log.info("Retrieved " + totalNotes + " results.", null);
        // finished is set only when paging completes, not on the early null return.
        this.owner.finished = true;
        return result2;
    }
}
