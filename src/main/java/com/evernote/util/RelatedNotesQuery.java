/*
 * Finds notes related to a search text and returns them as a local database cursor. It first looks
 * up a stored search definition by grammar and RELATED_NOTES type. If there is none, or the
 * account's USN has moved past the stored one, it asks the note store's findRelated for up to
 * three notes, records the definition and the result guids in search_definitions and
 * search_results, and may request a sync. Either way, the final query selects active notes whose
 * guid is listed under the definition id, on top of the caller's selection, capped at 200 rows.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncService;
import com.evernote.client.UsnStore;
import com.evernote.provider.NoteQueryHelper;

import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import logging2.Logger2;
import app.model2.NoteFilter;
import app.model2.NoteSearchRequest;
import app.model2.NoteSearchSpec;
import app.model2.NoteStoreClient;
import app.image.Note;
import app.search.SearchType;

public class RelatedNotesQuery {
    private static final Logger2 log = Logger2.forTag(RelatedNotesQuery.class.getSimpleName());

    /**
     * Returns null when the account USN cannot be read or when the online path yields no note
     * list. Caller selectionArgs bind only placeholders in the caller's selection, because the
     * generated part embeds the definition id as a literal.
     */
    public static Cursor queryRelatedNotes(Context context, String searchText, String emphasized, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase database,
            @NonNull Account2 account) {
        String[] columns = projection;
        String onlineSelection = null;
        log.debug("getRelatedNotes() for: " + searchText, null);
        Cursor query = database.query("search_definitions", new String[]{"_id", "usn"}, "grammar=? AND type =?",
                new String[]{searchText, String.valueOf(SearchType.RELATED_NOTES.getValue())}, null, null, null);
        // Only the online branch sets searchDefId; the cached branch uses cachedSearchDefId
        // instead.
        long searchDefId = -1L;
        long cachedSearchDefId;
        int cachedUsn;
        // A null cursor or no matching row both leave cachedSearchDefId and cachedUsn at -1, which
        // forces the online path below.
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    cachedSearchDefId = query.getLong(query.getColumnIndex("_id"));
                    cachedUsn = query.getInt(query.getColumnIndex("usn"));
                } else {
                    cachedUsn = -1;
                    cachedSearchDefId = -1L;
                }
            } finally {
                query.close();
            }
        } else {
            cachedUsn = -1;
            cachedSearchDefId = -1L;
        }
        int usn;
        try {
            // Without a readable USN, neither the network nor the local notes are queried.
            usn = UsnStore.getUsn(account);
        } catch (Exception e) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The cache is reused only when a definition exists and its stored usn is not below the
        // current one; e.g. cachedUsn 120 with usn 120 uses the cache, while usn 121 refetches.
        if (cachedSearchDefId == -1L || usn > cachedUsn) {
            if (!Evernote.isOfflineMode()) {
                log.debug("getOnlineRelatedNotes()::searchStr=" + searchText, null);
            } else {
                log.debug("getOnlineRelatedNotes()", null);
            }
            // The labelled block lets a failed second USN read skip the network call and fall
            // through with onlineSelection still null.
            online: {
                int usn2;
                try {
                    // usn2, not usn, is what gets stored with the definition and compared with the
                    // result notes' USNs below.
                    usn2 = UsnStore.getUsn(account);
                } catch (Exception e) {
                    break online;
                }
                log.debug("networkCall", null);
                NoteStoreConnection noteStoreConnection = null;
                List<Note> notes;
                try {
                    EvernoteSession session = EvernoteService.getSession(context, account.getAccountInfo());
                    noteStoreConnection = session.getSyncConnection();
                    NoteStoreClient noteStoreClient = noteStoreConnection.getClient();
                    NoteFilter noteFilter = new NoteFilter();
                    noteFilter.setTimeZone(TimeZone.getDefault().getID());
                    noteFilter.setInactive(false);
                    if (!TextUtils.isEmpty(emphasized)) {
                        noteFilter.setEmphasized(emphasized);
                    }
                    NoteSearchRequest noteSearchRequest = new NoteSearchRequest();
                    noteSearchRequest.setPlainText(searchText);
                    noteSearchRequest.setFilter(noteFilter);
                    NoteSearchSpec noteSearchSpec = new NoteSearchSpec();
                    // At most three related notes are requested.
                    noteSearchSpec.setMaxNotes(3);
                    notes = noteStoreClient.findRelated(session.getAuthenticationToken(), noteSearchRequest,
                            noteSearchSpec).getNotes();
                } catch (Exception e) {
                    log.error("networkCall()::error=", e);
                    // Any failure from the session lookup through findRelated is logged and
                    // handled like no matches.
                    notes = null;
                } finally {
                    // Once obtained, the connection is released on every path, including after an
                    // exception.
                    if (noteStoreConnection != null) {
                        noteStoreConnection.release();
                    }
                }
                // With notes null, onlineSelection stays null, so the method returns null further
                // down.
                if (notes == null) {
                    log.debug("getOnlineRelatedNotes()::No matches returned", null);
                } else {
                    ContentValues contentValues = new ContentValues();
                    log.info(new StringBuilder("TotalNotes=").append(notes.size()).toString(), null);
                    contentValues.put("grammar", searchText);
                    SearchType searchType = SearchType.RELATED_NOTES;
                    contentValues.put("type", Integer.valueOf(searchType.getValue()));
                    contentValues.put("words", searchText);
                    contentValues.put("usn", Integer.valueOf(usn2));
                    Cursor definitionCursor = null;
                    try {
                        definitionCursor = database.query("search_definitions", new String[]{"_id"},
                                "grammar =? AND type=?", new String[]{searchText, String.valueOf(searchType.getValue())},
                                null, null, null);
                        // An existing definition is updated in place and its old results are
                        // deleted, keeping its id; otherwise a new row is inserted and its row id
                        // becomes searchDefId.
                        if (definitionCursor != null && definitionCursor.moveToFirst()) {
                            searchDefId = definitionCursor.getLong(0);
                            database.update("search_definitions", contentValues, "grammar =? AND type=?",
                                    new String[]{searchText, String.valueOf(searchType.getValue())});
                            database.delete("search_results", "search_def_id=?",
                                    new String[]{String.valueOf(searchDefId)});
                        } else {
                            searchDefId = database.insert("search_definitions", null, contentValues);
                        }
                    } catch (Exception e) {
                        // Failing to store the search definition leaves the previous id in use
                    } finally {
                        if (definitionCursor != null) {
                            definitionCursor.close();
                        }
                    }
                    int size = notes.size();
                    int maxUsn = 0;
                    // Result rows go in through one transaction. If an insert throws, the error is
                    // logged and setTransactionSuccessful is skipped, so endTransaction rolls back
                    // every row of this batch.
                    if (!notes.isEmpty()) {
                        database.beginTransaction();
                        try {
                            Iterator<Note> iterator = notes.iterator();
                            while (iterator.hasNext()) {
                                Note note = iterator.next();
                                int updateSequenceNum = note.getUpdateSequenceNum();
                                // maxUsn tracks the highest note USN among the results, starting
                                // from 0.
                                if (updateSequenceNum > maxUsn) {
                                    maxUsn = updateSequenceNum;
                                }
                                contentValues.clear();
                                contentValues.put("search_def_id", Long.valueOf(searchDefId));
                                contentValues.put("guid", note.getGuid());
                                database.insert("search_results", null, contentValues);
                            }
                            database.setTransactionSuccessful();
                        } catch (Exception e) {
                            log.error(e.toString(), e);
                        }
                        database.endTransaction();
                    }
                    log.info("Retrieved " + size + " results.::searchId=" + searchDefId, null);
                    // A result note newer than usn2 triggers a sync request; e.g. usn2 500 with a
                    // note at 503 starts one, while all notes at 500 or below do not.
                    if (maxUsn > usn2) {
                        log.info("Search has notes that are not up to date.  Starting sync", null);
                        Class<RelatedNotesQuery> caller = RelatedNotesQuery.class;
                        Context appContext = Evernote.getAppContext();
                        SyncService.requestSync(appContext, null,
                                new StringBuilder("search notes are not upto date,").append(caller.getName()).toString());
                    }
                    // An empty notes list still sets this selection, so the caller gets a cursor
                    // rather than null.
                    onlineSelection = "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='"
                            + searchDefId + "')";
                }
            }
            if (onlineSelection != null) {
                sb.append(onlineSelection);
            }
        } else {
            log.debug("Using cached related results.", null);
            // The cached branch builds the same subselect, with the stored definition id written
            // into the SQL as a literal.
            sb.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
            sb.append(cachedSearchDefId);
            sb.append("' )");
        }
        // sb is empty only when the online path left no selection.
        if (TextUtils.isEmpty(sb.toString())) {
            log.info("No results found.", null);
            return null;
        }
        // The caller's selection, if any, is ANDed in front; e.g. "x=?" gives "x=? AND
        // notes.is_active =1 AND notes.guid IN (...)".
        String fullSelection = new StringBuilder(selection != null
                ? selection + " AND " : "").append("notes").append(".").append("is_active").append(" =1 AND ")
                .append(sb).toString();
        String table;
        // A given projection is rewritten by NoteQueryHelper, which may also name the tables to
        // query; a null projection queries notes for all columns.
        if (projection != null) {
            NoteQueryHelper.QueryProjection noteProjection = NoteQueryHelper.buildNoteProjection(null, projection, false);
            columns = noteProjection.projection;
            table = noteProjection.tables;
            if (table == null) {
                table = "notes";
            }
        } else {
            table = "notes";
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The local result is capped at 200 rows.
        Cursor result = database.query(table, columns, fullSelection, selectionArgs, null, null, sortOrder,
                String.valueOf(200));
        log.debug(new StringBuilder("RelatedNotes query took ")
                .append(System.currentTimeMillis() - currentTimeMillis).append("ms").toString(), null);
        if (result != null) {
            log.info(new StringBuilder("Found ").append(result.getCount()).append(" local results.")
                    .toString(), null);
        }
        return result;
    }
}
