package com.evernote.offlineSearch;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.util.AccountUtils;
import com.evernote.util.SearchUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;

/**
 * The account's offline search index: the FTS table search_index holds, for each cached note, a
 * "meta" row (title and tags) and an "enml" row (the text of the note's content); dirty rows are
 * indexed again by {@link SearchIndexThread}. Searches turn the user's terms into conditions on
 * the notes' guids.
 */
public class OfflineSearchIndex {

    protected static final Logger2 LOG = Logger2.forClass(OfflineSearchIndex.class);

    /** Held while the index or the cached search results are read or written together. */
    public static final Object LOCK = new Object();

    /** Resource types whose text the service hands out as a document search string. */
    private static final String[] DOCUMENT_MIMES = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    /** The account's database; an account that was logged out has none left to open. */
    private static android.database.sqlite.SQLiteOpenHelper database(Account2 account) {
        try {
            return account.getDatabase();
        } catch (java.io.IOException e) {
            throw new android.database.SQLException("No database for the account", e);
        }
    }

    private OfflineSearchIndex() {
    }

    /** The document mime types, quoted and comma separated for an SQL IN list. */
    public static String getMimeList() {
        StringBuilder list = new StringBuilder();
        for (String mime : DOCUMENT_MIMES) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append("'").append(mime).append("'");
        }
        return list.toString();
    }

    // region index state

    /** Empties the index; it counts as not built until indexing runs again. */
    public static void clear(Account2 account) {
        synchronized (LOCK) {
            database(account).getWritableDatabase().delete("search_index", null, null);
        }
        account.getAccountInfo().setSearchIndexed(false);
    }

    /** Stops a running indexer and empties the index. */
    public static void clearIndex(Account2 account) {
        SearchIndexManager.INSTANCE.clearSearchIndex(account);
    }

    /** Marks every indexed note to be indexed again (after the way keywords are built changed). */
    public static void markForReindex(Account2 account) {
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        synchronized (LOCK) {
            database(account).getWritableDatabase().update("search_index", values, null, null);
        }
        account.getAccountInfo().setSearchIndexed(false);
    }

    /** Starts indexing the account now, also when an earlier run finished. */
    public static void startIndexing(Account2 account) {
        Intent startSearchIndex = new Intent("com.obnevio.action.START_SEARCH_INDEXING")
                .putExtra("EXTRA_FORCED_RUN", true)
                .putExtra("EXTRA_DELAY", false);
        AccountUtils.accountManager().withAccount(startSearchIndex, account);
        EvernoteService.enqueueJob(startSearchIndex);
    }

    /**
     * Asks for the index to be brought up to date after notes changed: a delayed run is queued that also starts when
     * an earlier run finished, so changes that come close together share one run; it indexes the notes the index
     * misses or holds dirty. The caller's reason code and the note (null: not one note) are logged.
     */
    public static void requestIndexUpdate(Account2 account, int reason, String guid) {
        LOG.debug("requestIndexUpdate reason " + reason + " note " + guid, null);
        Intent startSearchIndex = new Intent("com.obnevio.action.START_SEARCH_INDEXING")
                .putExtra("EXTRA_FORCED_RUN", true)
                .putExtra("EXTRA_DELAY", true);
        AccountUtils.accountManager().withAccount(startSearchIndex, account);
        EvernoteService.enqueueJob(startSearchIndex);
    }

    // endregion

    // region indexing

    /** Writes the values into the index rows the selection picks; with none, adds the row (note_guid, content_id from args). */
    public static void updateIndex(Account2 account, String guid, ContentValues values, String where, String[] whereArgs) {
        synchronized (LOCK) {
            SQLiteDatabase db = database(account).getWritableDatabase();
            if (db.update("search_index", values, where, whereArgs) == 0) {
                ContentValues row = new ContentValues(values);
                row.put("note_guid", guid);
                row.put("content_id", whereArgs.length > 1 ? whereArgs[1] : null);
                if (!row.containsKey("dirty")) {
                    row.put("dirty", 0);
                }
                db.insert("search_index", null, row);
            }
        }
    }

    /** Indexes a note: its meta and enml rows are written anew (replace drops its older rows first). */
    public static void indexNote(Account2 account, String title, String guid, boolean replace, boolean linked) {
        String metaKeywords = buildMetaKeywords(account, title, guid, linked).toString();
        String contentKeywords = buildContentKeywords(account, guid, linked).toString();
        synchronized (LOCK) {
            SQLiteDatabase db = database(account).getWritableDatabase();
            db.beginTransaction();
            try {
                if (replace) {
                    db.delete("search_index", "note_guid=?", new String[]{guid});
                }
                db.insert("search_index", null, row(guid, "meta", metaKeywords));
                db.insert("search_index", null, row(guid, "enml", contentKeywords));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static ContentValues row(String guid, String contentId, String keywords) {
        ContentValues values = new ContentValues();
        values.put("note_guid", guid);
        values.put("content_id", contentId);
        values.put("dirty", 0);
        values.put("keywords", keywords);
        return values;
    }

    /** Indexes a note of the account again, or drops it from the index when it is no longer cached. */
    public static void updateNoteIndex(Account2 account, String guid) {
        boolean linked = false;
        String title = noteTitle(account, "notes", guid);
        if (title == null) {
            title = noteTitle(account, "linked_notes", guid);
            linked = title != null;
        }
        if (title != null) {
            indexNote(account, title, guid, true, linked);
        } else {
            synchronized (LOCK) {
                database(account).getWritableDatabase().delete("search_index", "note_guid=?", new String[]{guid});
            }
        }
    }

    private static String noteTitle(Account2 account, String table, String guid) {
        try (Cursor cursor = database(account).getReadableDatabase().rawQuery(
                "SELECT title FROM " + table + " WHERE guid=? AND cached=1 AND is_active=1", new String[]{guid})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The searchable words of a note besides its content: its title and its tags' names. */
    public static StringBuilder buildMetaKeywords(Account2 account, String title, String guid, boolean linked) {
        StringBuilder keywords = new StringBuilder(title == null ? "" : title);
        String sql = linked
                ? "SELECT DISTINCT t.name FROM linked_note_tag nt INNER JOIN linked_tags_table t ON t.guid = nt.tag_guid WHERE nt.note_guid=?"
                : "SELECT t.name FROM note_tag nt INNER JOIN tags_table t ON t.guid = nt.tag_guid WHERE nt.note_guid=?";
        try (Cursor cursor = database(account).getReadableDatabase().rawQuery(sql, new String[]{guid})) {
            while (cursor.moveToNext()) {
                keywords.append(" ").append(cursor.getString(0));
            }
        }
        return SearchUtils.separateCjkChars(keywords);
    }

    /** The text of a note's content (its ENML without the markup); empty when it can't be read. */
    public static StringBuilder buildContentKeywords(Account2 account, String guid, boolean linked) {
        String enml;
        try (InputStream in = account.getLinkedNotebookProvider().openNoteContent(guid, linked)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            enml = out.toString("UTF-8");
        } catch (Exception e) {
            LOG.error("Couldn't read the content of " + guid, e);
            return new StringBuilder();
        }
        String text = Html.fromHtml(enml, Html.FROM_HTML_MODE_LEGACY).toString();
        return SearchUtils.separateCjkChars(new StringBuilder(text));
    }

    // endregion

    // region queries

    /**
     * A condition on notes.guid that holds for the notes the index finds for the search terms, or
     * null when the index can't answer (not built yet, or terms it can't express) and the service
     * has to be asked.
     */
    public static String textQuery(String tokenizedSearch, AccountInfo2 accountInfo) {
        if (accountInfo == null || !accountInfo.isSearchIndexed()) {
            return null;
        }
        return buildFilter("notes.guid", SearchUtils.tokenizeSearch(tokenizedSearch, false), null);
    }

    /** A condition on linked_notes.guid for the notes the index finds for the query; "0" when it can't tell. */
    public static String toSqlFilter(String queryString) {
        String filter = buildFilter("linked_notes.guid", SearchUtils.tokenizeSearch(queryString, true), null);
        return filter == null ? "0" : filter;
    }

    /** Appends to where a condition on notes.guid for the notes whose title or tags hold the query's terms. */
    public static void appendSuggestionFilter(String query, StringBuilder where, StringBuilder other) {
        String filter = buildFilter("guid", SearchUtils.tokenizeSearch(query, false), "meta");
        where.append(filter == null ? "0" : filter);
    }

    /**
     * One IN condition per term (a note's terms may stand in different rows of it), excluded terms
     * as NOT IN; null when there is no term or a term has a field qualifier (tag:, created:, ...).
     */
    private static String buildFilter(String guidColumn, List<String> terms, String contentId) {
        List<String> conditions = new ArrayList<>();
        for (String term : terms) {
            if (TextUtils.isEmpty(term) || "*".equals(term)) {
                continue;
            }
            if (SearchUtils.hasFieldQualifier(term.startsWith("-") ? term.substring(1) : term)) {
                return null;
            }
            SearchKeyword keyword = new SearchKeyword(term);
            StringBuilder condition = new StringBuilder(guidColumn)
                    .append(keyword.isExclude() ? " NOT IN" : " IN")
                    .append(" (SELECT note_guid FROM search_index WHERE keywords MATCH '")
                    .append(keyword.getKeyword().replace("'", "''")).append("'");
            if (contentId != null) {
                condition.append(" AND content_id='").append(contentId).append("'");
            }
            conditions.add(condition.append(")").toString());
        }
        return conditions.isEmpty() ? null : TextUtils.join(" AND ", conditions);
    }

    // endregion
}
