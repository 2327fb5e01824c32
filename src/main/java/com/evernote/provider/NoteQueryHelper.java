/*
 * Answers content-provider style queries against one account's local SQLite database and returns
 * cursors. A static factory gives a working helper for an active account, or a shared no-op helper
 * whose query methods log a warning and return null. The working helper normalizes each Uri and
 * matches it to an integer code. Some codes return a finished cursor at once: raw SQL, search
 * delegation, preference, snippet or image cursors. The rest fill an SQLiteQueryBuilder with a
 * table and where fragments; after the switch, note and notebook projections are rewritten by
 * buildNoteProjection or buildNotebookProjection, which also set the joined tables, and one final
 * query applies selection, grouping, order, limit and offset.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.notebook.NotebookQueries;
import com.evernote.util.FeatureGate;
import com.evernote.util.NoteResourceHelper;
import com.evernote.util.RelatedNotesQuery;
import com.evernote.util.AccountUtils;
import com.evernote.widget.ResourceInfoLoader;

import broadcast.ContentClass;

import query.Converter;

import app.provider.ProviderUriRegistry;

import enml.EnmlSnippetParser;

import io.reactivex.internal.operators.single.SingleJust;

import lock.DraftLockManager;

import logging2.Logger2;

import app.image.LinkedNotebook;
import app.image.LockState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Callers get an instance through forAccount. The abstract methods are implemented twice: by the
 * nested helper bound to one account, and by the anonymous no-op helper that returns null or hands
 * back the guid it was given.
 */
public abstract class NoteQueryHelper {

    /**
     * Shared with both nested helpers, which log through NoteQueryHelper.LOG, so their messages
     * carry this class as their source.
     */
    protected static final Logger2 LOG = Logger2.forClass(NoteQueryHelper.class);

    /**
     * Caps how many recently viewed guids getRecentLinkedNoteGuids and getLastViewedNotes read.
     * With the value 10, the recently-viewed Uri codes list at most ten notes in viewing order
     * before the rest of the notes, which follow by update time.
     */
    private static int recentLimit = 10;

    /**
     * Read by querySnippetCursor with the note guid as the one bound argument. Only column 0
     * (mime_type) and column 2 (res_count) are read from the result; LIMIT 1 keeps the first
     * matching row if a guid has several.
     */
    static String snippetInfoQuery = "SELECT mime_type, usn,res_count FROM snippets_table WHERE note_guid=? LIMIT 1";
    /**
     * The %s slot takes the comma-joined projection, or "*" when none is given. Callers append "
     * AND " plus their own selection, so the string has to end inside the WHERE clause. Only
     * active notes with dirty=0 are returned, and the LEFT JOIN keeps notes that have no
     * snippets_table row, with NULL snippet columns.
     */
    static String notesQueryFormat =
            "SELECT %s " + " FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid WHERE notes.is_active=1 AND notes.dirty=0";
    /**
     * Like notesQueryFormat but also LEFT JOINs resources, so a note with three resources yields
     * three rows, and a note with none yields one row whose resource columns are NULL.
     */
    static String notesWithResourcesQueryFormat = "SELECT %s " +
            " FROM notes LEFT JOIN snippets_table ON notes.guid=snippets_table.note_guid LEFT JOIN resources ON notes.guid=resources.note_guid WHERE notes.is_active=1 AND notes.dirty=0";


    /**
     * Linked-note form of notesQueryFormat: same snippet join, same active and non-dirty filter,
     * read from linked_notes.
     */
    static String linkedNotesQueryFormat =
            "SELECT %s " + " FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";
    /**
     * Linked-note form of notesWithResourcesQueryFormat, joining linked_resources, so it also
     * yields one row per resource of each note.
     */
    static String linkedNotesWithResourcesQueryFormat = "SELECT %s " +
            " FROM linked_notes LEFT JOIN snippets_table ON linked_notes.guid=snippets_table.note_guid LEFT JOIN linked_resources ON linked_notes.guid=linked_resources.note_guid WHERE linked_notes.is_active=1 AND linked_notes.dirty=0";

    /**
     * The working helper emits the new_guid stored in guid_updates for this old guid, or the guid
     * itself when no row matches; the no-op helper always emits the guid unchanged.
     */
    @NonNull
    public abstract io.reactivex.Single<String> getGuidSingle(@NonNull String guid);

    /**
     * Returns null from the no-op helper, so every caller has to cope with a null cursor for an
     * inactive account.
     */
    @Nullable
    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);


    /**
     * isDeepSearch keeps the personal search code from writing search_history and is passed on to
     * the search call. filterLockedNotebooks is read by the personal search call and by the
     * note-listing codes that add a locked-notebook filter.
     */
    public abstract Cursor queryWithDeepSearch(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                                               boolean isDeepSearch, boolean filterLockedNotebooks);

    /**
     * The working helper matches the argument against linked_notes.guid and returns the remote
     * notebook holding that note, or null when none is found.
     */
    public abstract LinkedNotebook getRowByLinkedGuid(String myLinkedNotebookGuid);

    /**
     * The working helper returns the linked-notebook row whose guid equals the argument, converted
     * by the sync converter, or null.
     */
    public abstract LinkedNotebook getRowByGuid(String resNotebookGuid);

    /**
     * Builds a new working helper on each call for an active account, each with its own
     * SelectionHelper. An inactive account gets the single shared no-op instance instead, which
     * holds no state.
     */
    public static NoteQueryHelper forAccount(@NonNull Account2 account) {
        if (account.isActive()) {
            return new ContentQueryHelper(account, new SelectionHelper());
        } else {
            return noOpHelper;
        }
    }

    /**
     * The note guid goes through sqlLiteral, so a value containing a quote still forms one SQL
     * literal. For note "abc" this yields guid IN (SELECT tag_guid AS guid FROM linked_note_tag
     * WHERE note_guid='abc' ). The query code applies it to linked_tags_table.
     */
    public static String linkedTagsByNoteFilter(String noteGuid) {
        return "guid IN (SELECT tag_guid AS guid FROM linked_note_tag WHERE note_guid=" + sqlLiteral(noteGuid) + " )";
    }

    /**
     * Selects the linked notes carrying one tag. The column is qualified as linked_notes.guid so
     * it stays unambiguous when the table is joined to others.
     */
    public static String linkedNotesByTagFilter(String tagGuid) {
        return "linked_notes.guid IN (SELECT note_guid AS guid FROM linked_note_tag WHERE tag_guid=" + sqlLiteral(tagGuid) + " )";
    }

    /**
     * Personal-tag form of linkedTagsByNoteFilter. The query code applies it to tags_table to list
     * the tags of one note.
     */
    public static String noteTagFilter(String noteGuid) {
        return "guid IN (SELECT tag_guid AS guid FROM note_tag WHERE note_guid=" + sqlLiteral(noteGuid) + " )";
    }

    /**
     * Personal form of linkedNotesByTagFilter. The query code combines it with an active-note
     * filter and a co-space ownership filter.
     */
    public static String notesByTagFilter(String tagGuid) {
        return "notes.guid IN (SELECT note_guid AS guid FROM note_tag WHERE tag_guid=" + sqlLiteral(tagGuid) + " )";
    }

    /**
     * Selection for the notes carrying every tag of a comma-separated list of tag guids; an empty
     * list selects the notes without any tag.
     */
    public String getTagSelection(String tagList, boolean linked) {
        // Only the table names change between personal and linked notes; the shape of the SQL is
        // the same for both.
        String notes = linked ? "linked_notes" : "notes";
        String noteTag = linked ? "linked_note_tag" : "note_tag";
        List<String> guids = new ArrayList<>();
        if (tagList != null) {
            // Blank entries are skipped, so "a, ,b" gives the two quoted guids 'a' and 'b'. A null
            // list behaves like an empty one.
            for (String guid : tagList.split(",")) {
                if (!TextUtils.isEmpty(guid.trim())) {
                    guids.add(sqlLiteral(guid.trim()));
                }
            }
        }
        // With no usable guid, the selection returns notes that have no row at all in the note-tag
        // table, that is untagged notes.
        if (guids.isEmpty()) {
            return notes + ".guid NOT IN (SELECT note_guid FROM " + noteTag + ")";
        }
        // GROUP BY with HAVING COUNT(DISTINCT tag_guid) equal to the number of guids keeps only
        // notes carrying every listed tag. For 'a','b' the count must be 2, so a note tagged only
        // 'a' is left out. A list naming the same guid twice counts it twice in guids.size() but
        // once in DISTINCT.
        return notes + ".guid IN (SELECT note_guid FROM " + noteTag + " WHERE tag_guid IN ("
                + TextUtils.join(",", guids) + ") GROUP BY note_guid HAVING COUNT(DISTINCT tag_guid)="
                + guids.size() + ")";
    }

    /**
     * Selection for the shared notes created by the given user.
     */
    public String getNotesOwnedBySelection(int userId) {
        // The int is appended unquoted: user 42 gives linked_notes.creator_id=42.
        return "linked_notes.creator_id=" + userId;
    }

    /**
     * Quotes a value as an SQL string literal.
     */
    private static String sqlLiteral(Object value) {
        // DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles inner quotes,
        // so O'Neil becomes 'O''Neil'. String.valueOf turns a null argument into the text null,
        // which then becomes the literal 'null' rather than SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Shared by all inactive accounts. Its query methods only log a warning and return null, so no
     * database is opened.
     */
    private static final NoteQueryHelper noOpHelper = new NoteQueryHelper() {

        @NonNull
        @Override
        public io.reactivex.Single<String> getGuidSingle(@NonNull String guid) {
            // Rejects a null guid with a NullPointerException before anything is built, as
            // Single.just does.
            Objects.requireNonNull(guid, "item is null");
            // Builds the same single-value source that Single.just(guid) would build, passed
            // through RxJavaPlugins.onAssembly so any installed assembly hook still sees it.
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleJust<>(guid));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            LOG.warn("Called on no-op query helper", null);
            return null;
        }

        @Override
        public Cursor queryWithDeepSearch(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, boolean isDeepSearch, boolean filterLockedNotebooks) {
            LOG.warn("Called on no-op query helper isDeepSearch=" + isDeepSearch, null);
            return null;
        }

        @Override
        public LinkedNotebook getRowByLinkedGuid(String myLinkedNotebookGuid) {
            LOG.warn("Called on no-op query helper", null);
            return null;
        }

        @Override
        public LinkedNotebook getRowByGuid(String resNotebookGuid) {
            LOG.warn("Called on no-op query helper", null);
            return null;
        }
    };

    // filter for Velvitra note for User
    public static String velvitraNotesForUserFilter = "notes.guid NOT IN " +
            "(SELECT co_space_note.guid FROM co_space_note LEFT JOIN co_space ON co_space_note.space_id=co_space.guid WHERE " +
            "co_space_note.is_active=0 OR co_space.is_active=0 OR co_space.owner_user_id!='%d')";

    // filter for Velvitra note which not active
    public static String notesOutsideActiveVelvitraFilter = "notes.guid NOT IN " +
            "(SELECT co_space_note.guid FROM co_space_note LEFT JOIN co_space ON co_space_note.space_id=co_space.guid WHERE " +
            "co_space_note.is_active=0 OR co_space.is_active=0)";

    // filter for VelviTra notes
    public static String velvitraNotesFilter = "notes.guid IN " +
            "(SELECT co_space_note.guid FROM co_space_note)";


    /**
     * Builds parts of where clauses.
     */
    public static final class SelectionHelper {

        /**
         * The column holds a value: not NULL and not empty.
         */
        String d(String column) {
            // d("city") gives (city IS NOT NULL AND city != ''), so a row whose city is the empty
            // string fails it. The place queries combine two of these, for city and for country.
            return "(" + column + " IS NOT NULL AND " + column + " != '')";
        }

        /**
         * The linked notebooks of the user's business (business true), or those outside it.
         */
        String c(AccountInfo2 user, boolean business) {
            // Callers pass Boolean.valueOf of the Uri's last path segment, so only a segment
            // spelled "true" (in any case) takes this branch; any other text takes the
            // non-business branch.
            if (business) {
                // For business id 7 this gives remote_notebooks.business_id=7.
                return "remote_notebooks.business_id=" + user.getBusinessId();
            }
            // A user outside any business sees only notebooks with a NULL business id. A business
            // user with id 7 also sees notebooks of other businesses: business_id IS NULL OR
            // business_id != 7.
            return user.isBusinessUser()
                    ? "(remote_notebooks.business_id IS NULL OR remote_notebooks.business_id != " + user.getBusinessId() + ")"
                    : "remote_notebooks.business_id IS NULL";
        }

        /**
         * Both conditions; an empty selection adds nothing.
         */
        String b(String condition, String selection) {
            // b("x=1", "y=2 OR z=3") gives x=1 AND (y=2 OR z=3). The parentheses keep an OR inside
            // the selection from widening the condition; a null or empty selection returns the
            // condition alone.
            return TextUtils.isEmpty(selection) ? condition : condition + " AND (" + selection + ")";
        }
    }

    /**
     * Bound to one account for its whole life. The account info and the search helper are read
     * once in the constructor, and every query reaches the account's database through this object.
     */
    static final class ContentQueryHelper extends NoteQueryHelper {

        /**
         * Source of the database helper, the UI helper, the note file paths and the message helper
         * used by the query paths.
         */
        private final Account2 account;
        /**
         * Builds the empty-value place filters and the business/non-business notebook conditions
         * used by several Uri codes.
         */
        private final SelectionHelper sqlHelper;
        /**
         * Supplies the business id, account id, username, shard id and service level that are
         * written into SQL or preference cursors.
         */
        private final AccountInfo2 user;
        /**
         * Receives every search, suggestion and saved-search Uri code; those codes return whatever
         * cursor it builds, with no further projection mapping here.
         */
        private SearchHelper syncState;

        ContentQueryHelper(Account2 account, SelectionHelper sb) {
            this.account = account;
            this.sqlHelper = sb;

            // Read once here; the query paths that use the business id or the account id rely on
            // this value.
            user = account.getAccountInfo();
            syncState = account.getResourceProvider();
        }


        /**
         * Qualify column names in projections involving multiple tables.
         */
        private void qualifyColumns(String[] projection, String tableName) {
            // Changes the caller's array in place and returns nothing; a null array is left alone.
            if (projection == null) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < projection.length; i++) {
                // Entries that already hold a dot keep their own table. For table notes, ["title",
                // "notebooks.name"] becomes ["notes.title", "notebooks.name"].
                if (!projection[i].contains(".")) {
                    // One builder is reused for every entry, so it is cleared before each new
                    // name.
                    sb.setLength(0);
                    sb.append(tableName).append(".").append(projection[i]);
                    projection[i] = sb.toString();
                }
            }
        }

        /**
         * Builds a one-row cursor from three pieces: the snippet text read from the note's file,
         * the thumbnail mime type and the resource count from snippets_table. The note guid is
         * path segment 1, and the cursor's columns are fixed, which is why caller projection and
         * filters are refused.
         */
        private Cursor querySnippetCursor(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, boolean isLinkedNote) {
            String query;
            String guid;
            int resource_count;
            String mime_type;
            String snippet;

            // Any projection, selection or argument array, even an empty one, throws
            // IllegalArgumentException, because the cursor cannot honour them.
            if (selection != null || selectionArgs != null || projection != null) {
                throw new IllegalArgumentException("do not specify selection, selectionArgs, or projection with this query");
            }
            // A Uri with fewer than two path segments throws IndexOutOfBoundsException here.
            guid = uri.getPathSegments().get(1);
            // The snippet is read from disk before the database lookup; it is null for mind-map
            // notes and for missing or unreadable files.
            snippet = readSnippet(guid, isLinkedNote);
            resource_count = 0;
            mime_type = null;
            Cursor query_cursor = null;
            query = snippetInfoQuery;
            try {
                // The guid is bound as an argument, and the finally block closes the cursor
                // whether or not a row was found.
                query_cursor = db.rawQuery(query, new String[]{guid});
                // With no snippets_table row, mime_type stays null and the count stays 0, so the
                // condition below forces the count to 0.
                if ((query_cursor != null) && query_cursor.moveToFirst()) {
                    mime_type = query_cursor.getString(0);
                    resource_count = query_cursor.getInt(2);
                }
            } finally {
                if (query_cursor != null) {
                    query_cursor.close();
                }
            }
            // the resource count is only reported for image/video notes without a text snippet
            if (mime_type == null || TextUtils.isEmpty(snippet) == false || !(mime_type.startsWith("image") || mime_type.startsWith("video"))) {
                resource_count = 0;
            }
            return new RowCursor(this, resource_count, snippet, mime_type);

        }


        /**
         * Takes the same guid from path segment 1 and applies the same argument rules as
         * querySnippetCursor, but returns only the snippet text, which is null for mind-map notes
         * or files that cannot be read.
         */
        private Cursor queryNoteSnippet(Uri uri, String[] projection, String selection, String[] selectionArgs, boolean isLinkedNote) {
            if (selection != null || selectionArgs != null || projection != null) {
                throw new IllegalArgumentException("do not specify selection, selectionArgs, or projection with this query");
            }
            // A Uri with fewer than two path segments throws IndexOutOfBoundsException here.
            String guid = uri.getPathSegments().get(1);
            String snippet = readSnippet(guid, isLinkedNote);

            return new SingleValueCursor(this, snippet);
        }

        /**
         * Map public column names to internal column names for shared items displayname and size
         */
        private void mapDisplayColumns(String[] projection, boolean shared) {
            // Rewrites the provider column names _display_name and _size in the caller's array, in
            // place, to aliased filename and length columns. A client asking for the standard
            // names gets columns that still carry those names. Other entries and a null array are
            // left alone.
            if (projection != null) {
                for (int i = 0; i < projection.length; i++) {
                    if ("_display_name".equals(projection[i])) {
                        if (shared) {
                            projection[i] = "filename AS _display_name";
                        } else {
                            projection[i] = "filename AS _display_name";
                        }
                    } else if ("_size".equals(projection[i])) {
                        if (shared) {
                            projection[i] = "length AS _size";
                        } else {
                            projection[i] = "length AS _size";
                        }
                    }
                }

            }
        }

        /**
         * This method handles queries of all of the notes for an account, personal and linked.
         */
        private Cursor queryAllAccountNotes(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit, String offset) {
            // Combines two SELECTs: active personal notes with note_restrictions=0, and active
            // linked notes. They are joined by UNION ALL, so ordering, limit and offset apply to
            // the combined rows. Both halves are built from the same caller projection, which
            // keeps their column lists the same length.
            NoteQueryHelper.LOG.debug("getAllAccountNotes()::", null);

            // Create a query for the notes.
            SQLiteQueryBuilder notesQueryBuilder = new SQLiteQueryBuilder();
            // When projection is null, innerProjection stays null too, and buildQuery then selects
            // every column of the table.
            String[] innerProjection = (projection != null) ? new String[projection.length] : null;
            if (projection != null) {
                System.arraycopy(projection, 0, innerProjection, 0, projection.length);
            }

            // buildNoteProjection also sets the builder's tables, adding notebook or snippet joins
            // when the projection asks for them. The getTables check supplies the bare table only
            // when that did not happen.
            String[] projectionMap = (projection != null) ?
                    NoteQueryHelper.buildNoteProjection(notesQueryBuilder, projection, false).projection : innerProjection;
            if (TextUtils.isEmpty(notesQueryBuilder.getTables())) {
                notesQueryBuilder.setTables("notes");
            }
            // appendWhere joins fragments with no separator, so the first one ends in " AND ".
            // buildQuery later wraps the whole fragment in parentheses and ANDs the caller
            // selection after it.
            notesQueryBuilder.appendWhere("notes.is_active=1 AND ");
            notesQueryBuilder.appendWhere("notes.note_restrictions=0");
            // Grouping, order and limit are left null here, so they can be applied once to the
            // union rather than to each half.
            String notesSql = notesQueryBuilder.buildQuery(projectionMap, selection, null, null, null, null);

            // Create a query for the linked notes.
            SQLiteQueryBuilder linkedNotesQueryBuilder = new SQLiteQueryBuilder();
            innerProjection = (projection != null) ? new String[projection.length] : null;
            if (projection != null) {
                System.arraycopy(projection, 0, innerProjection, 0, projection.length);
            }

            projectionMap = innerProjection;
            if (projection != null) {
                // isLinkedNote true maps notebook_name and notebook_str_grp to remote_notebooks
                // columns and qualifies bare names with linked_notes.
                projectionMap = NoteQueryHelper.buildNoteProjection(linkedNotesQueryBuilder, projection, true).projection;
            }
            if (TextUtils.isEmpty(linkedNotesQueryBuilder.getTables())) {
                linkedNotesQueryBuilder.setTables("linked_notes");
            }
            // This half filters only on is_active; note_restrictions is checked in the personal
            // half alone.
            linkedNotesQueryBuilder.appendWhere("linked_notes.is_active=1");
            String linkedNotesSql = linkedNotesQueryBuilder.buildQuery(projectionMap, selection, null, null, null, null);

            // Form the query string from the two queries.
            String query = notesSql + " UNION ALL " + linkedNotesSql;
            if (sortOrder != null) {
                // The sort order comes after the union, so it has to name columns as they appear
                // in the combined result.
                query = query + " ORDER BY " + sortOrder;
            }
            if (limit != null) {
                query = query + " LIMIT " + limit;
            }
            if (offset != null) {
                query = query + " OFFSET " + offset;
            }

            String[] args = null;
            // The selection arguments occur once in the notes query and once in the linked notes query.
            if (!TextUtils.isEmpty(selection) && selectionArgs != null) {
                args = new String[selectionArgs.length * 2];
                for (int i = 0; i < selectionArgs.length; i++) {
                    args[i] = selectionArgs[i];
                    args[selectionArgs.length + i] = selectionArgs[i];
                }
            }

            NoteQueryHelper.LOG.debug("getAllAccountNotes()::sql=" + query, null);

            // Query for the results.
            return db.rawQuery(query, args);
        }

        /**
         * Returns guids of up to recentLimit linked notes in the user's business, most recently
         * viewed first, and an empty list for a null user. Only notes with a last_viewed value
         * above 0 count.
         */
        private List<String> getRecentLinkedNoteGuids(AccountInfo2 user) {
            if (user == null) {
                return Collections.emptyList();
            }

            List<String> guids = null;

            // get last accessed shared notes for the user
            ProviderQueries.TableQueryBuilder qb = (ProviderQueries.TableQueryBuilder)
                    ProviderQueries.forTable("linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid")
                            .columns("linked_notes.guid")
                            .where("linked_notes.last_viewed NOT NULL AND linked_notes.last_viewed > ? AND remote_notebooks.business_id=?")
                            .args(String.valueOf(0), String.valueOf(user.getBusinessId()))
                            .orderBy("linked_notes.last_viewed DESC");
            // recentLimit bounds the list, so the recent-first ordering built from it never has
            // more than that many entries.
            qb.limit(recentLimit);
            guids = qb.execute(account).toList(Converter.STRING);

            return guids;

        }

        /**
         * Returns pairs whose first value is the linked notebook guid (null for personal notes)
         * and whose second value is the note guid. The list is ordered by last_viewed, newest
         * first. A null account, a query with no rows, or any thrown error gives an empty list;
         * errors are logged.
         */
        private List<Pair<String, String>> getLastViewedNotes(Account2 account, boolean personalOnly, boolean onlyPersonalVelvitraNote) {
            // fetch last viewed notes of both notebooks and linked notebooks

            if (account == null) {
                return Collections.emptyList();
            }

            Cursor cursor = null;
            String query = null;
            try {
                SQLiteOpenHelper dbHelper = account.getDatabase();
                // Opened writable, as the main dispatcher does, although this method only reads.
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // A limit of 0 or below would drop the LIMIT clause, and then every viewed note
                // would be returned.
                int limit = recentLimit;

                // Personal rows select NULL as linked_notebook_guid, so both halves of the union
                // have three columns in the same order.
                query = "SELECT guid, NULL AS linked_notebook_guid, last_viewed FROM notes WHERE last_viewed NOT NULL AND last_viewed > 0";
                // The owner check formats velvitraNotesForUserFilter with the user id of the
                // account manager's current account, not of the account passed in; user 42 gives
                // owner_user_id!='42'.
                if (onlyPersonalVelvitraNote) {
                    query = query + " AND " + String.format(velvitraNotesForUserFilter,
                            Integer.valueOf(AccountUtils.accountManager().getAccount().getUserId()));
                }
                if (!personalOnly) {
                    query += " UNION ALL " +
                            "SELECT guid, linked_notebook_guid, last_viewed FROM linked_notes WHERE last_viewed NOT NULL AND last_viewed > 0";
                }
                // ORDER BY after the union sorts personal and linked rows together, so with a
                // limit of 10 the ten most recent views across both kinds are returned.
                query = query + " ORDER BY last_viewed DESC ";

                if (limit > 0) {
                    query += " LIMIT " + limit;
                }

                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    List<Pair<String, String>> lastViewedNotes = new ArrayList<>();
                    do {
                        String guid = cursor.getString(0);
                        // isNull turns the SQL NULL of personal rows into a real Java null, rather
                        // than relying on getString's handling of NULL.
                        String linkedNotebookGuid = cursor.isNull(1) ? null : cursor.getString(1);
                        // Pair.first holds the linked notebook guid and Pair.second the note guid;
                        // callers that want only note guids read second.
                        Pair<String, String> lastViewedNote = Pair.create(linkedNotebookGuid, guid);
                        lastViewedNotes.add(lastViewedNote);
                    } while (cursor.moveToNext());
                    return lastViewedNotes;
                }
            } catch (Throwable t) {
                LOG.error("Failed get query last viewed notes", t);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return Collections.emptyList();

        }

        /**
         * Returns a one-row cursor for a key listed in AppPreferences.KEY_TYPES, and null for any
         * other key. A few keys are computed from account state or feature checks; the rest are
         * read from the app's SharedPreferences with the getter matching their type code.
         */
        private Cursor queryPreference(Context context, AccountInfo2 user, String key) {
            String svalue = null;
            long lvalue = 0;
            int ivalue = 0;

            if (!AppPreferences.KEY_TYPES.containsKey(key)) {
                return null;
            }
            int type = AppPreferences.KEY_TYPES.get(key).intValue();
            SharedPreferences sp = AppPreferences.getAppPreferences(context);
            // The login and video-capture keys are checked first and ignore the stored preference
            // value.
            if (key.equals("is_logged_in_v2")) {
                ivalue = AccountUtils.accountManager().isLoggedIn() ? 1 : 0;
            } else if (key.equals("VIDEO_CAPTURE_ENABLED")) {
                ivalue = AccountUtils.features().canUseFeature(context, FeatureGate.FeatureType.VIDEO_CAPTURE, user.getAccount()) ? 1 : 0;
            } else if (user != null && key.equals("username")) {
                svalue = user.getUsername();
            } else if (user != null && key.equals("userid")) {
                ivalue = user.getAccountId();
            } else if (user != null && key.equals("shardid")) {
                svalue = user.getShardId();
            } else if (user != null && key.equals("SERVICE_LEVEL")) {
                ivalue = user.getServiceLevel().getValue();
            } else if (1 == type) {
                ivalue = sp.getBoolean(key, false) ? 1 : 0;
            } else if (2 == type) {
                ivalue = sp.getInt(key, 0);
            } else if (3 == type) {
                lvalue = sp.getLong(key, 0);
            } else if (4 == type) {
                svalue = sp.getString(key, null);
            }
            // The cursor receives all three value slots plus the type code. Slots not filled above
            // keep 0 or null.
            return new SingleRowCursor(type, ivalue, lvalue, svalue);
        }

        /**
         * Wraps the list from getLastViewedNotes, personal and linked together with no co-space
         * filter, in a cursor. Column 0 is the linked notebook guid and column 1 is the note guid.
         * The list is read once, when the cursor is created.
         */
        private Cursor getLastViewedCursor() {
            final List<Pair<String, String>> lastViewedNotes = getLastViewedNotes(account, false, false);
            return new EmptyCursorBase() {
                @Override
                public String[] getColumnNames() {
                    return ProviderContract.LastViewedNotes.COLUMNS;
                }

                @Override
                public int getCount() {
                    return lastViewedNotes == null ? 0 : lastViewedNotes.size();
                }

                @Override
                public String getString(int column) {
                    switch (column) {
                        case 0:
                            // Column 0 maps to Pair.first, the linked notebook guid, which is null
                            // for personal notes; isNull reports that.
                            return lastViewedNotes.get(mPos).first;
                        case 1:
                            return lastViewedNotes.get(mPos).second;
                        default:
                            return null;
                    }
                }

                @Override
                public boolean isNull(int column) {
                    switch (column) {
                        case 0:
                            return lastViewedNotes.get(mPos).first == null;
                        case 1:
                            return lastViewedNotes.get(mPos).second == null;
                        default:
                            return false;
                    }
                }
            };
        }

        /**
         * Loads a thumbnail through NoteResourceHelper, using the resource's mime type from
         * ResourceInfoLoader, and copies its pixels into a byte array so they can travel in a
         * one-row cursor. Returns null when no thumbnail is produced.
         */
        private Cursor getImageCursor(Context context, String resGuid, final boolean isLinkedResource, Account2 account) {
            final Bitmap image = NoteResourceHelper.getThumbnail(context, resGuid, isLinkedResource, 0, 0,
                    ResourceInfoLoader.load(account, isLinkedResource, resGuid).mimeType, null, -1, true, account);

            if (image == null) {
                return null;
            }

            final int width = image.getWidth();
            final int height = image.getHeight();
            final Bitmap.Config config = image.getConfig();
            // A reader can rebuild the config with Bitmap.Config.values()[id]; -1 marks a bitmap
            // whose config is null.
            final int configId = config != null ? config.ordinal() : -1;

            // getRowBytes() times height sizes the buffer for copyPixelsToBuffer, which throws if
            // the buffer is too small. A 100 by 50 ARGB_8888 bitmap with 400 row bytes gives
            // 20,000 bytes.
            final byte[] pixels = new byte[image.getRowBytes() * height];
            image.copyPixelsToBuffer(ByteBuffer.wrap(pixels));

            // columns: 0 width, 1 height, 2 pixels, 3 bitmap config
            return new EmptyCursorBase() {
                @Override
                public String[] getColumnNames() {
                    return ProviderContract.ResourceImage.COLUMNS;
                }

                @Override
                public int getCount() {
                    return 1;
                }

                // Columns 0, 1 and 3 hold integers, so getLong and getInt return the same values;
                // any other column reads as 0.
                @Override
                public long getLong(int column) {
                    switch (column) {
                        case 0:
                            return width;
                        case 1:
                            return height;
                        case 3:
                            return configId;
                        default:
                            return 0;
                    }
                }

                @Override
                public int getInt(int column) {
                    switch (column) {
                        case 0:
                            return width;
                        case 1:
                            return height;
                        case 3:
                            return configId;
                        default:
                            return 0;
                    }
                }

                // Only column 2 carries bytes; the integer columns return null here.
                @Override
                public byte[] getBlob(int column) {
                    if (column == 2) {
                        return pixels;
                    } else {
                        return null;
                    }
                }

                @Override
                public void fillWindow(int newPos, @NonNull CursorWindow window) {
                    // The cursor has exactly one row, so only position 0 can be filled; any other
                    // start position leaves the window untouched.
                    if (newPos < 0 || newPos >= 1) {
                        return;
                    }
                    // The window is held by a reference for the whole fill and released in the
                    // finally block, even when an exception stops the fill early.
                    window.acquireReference();
                    try {
                        // mPos is saved and set to one before newPos, so the first moveToNext
                        // lands on newPos. The saved position is put back once the loop ends.
                        int pos = mPos;
                        mPos = newPos - 1;
                        window.clear();
                        window.setStartPosition(newPos);
                        int columnNum = getColumnCount();
                        window.setNumColumns(columnNum);
                        while (moveToNext() && window.allocRow()) {
                            for (int i = 0; i < columnNum; i++) {
                                // The integer columns are stored with putLong and column 2 with
                                // putBlob, matching the types the getters report.
                                if (i == 0 || i == 1 || i == 3) {
                                    // If the window runs out of room, freeLastRow drops the
                                    // half-written row and the column loop stops; with one row the
                                    // outer loop then ends.
                                    if (!window.putLong(getInt(i), mPos, i)) {
                                        window.freeLastRow();
                                        break;
                                    }
                                } else {
                                    byte[] field = getBlob(i);
                                    if (!window.putBlob(field, mPos, i)) {
                                        window.freeLastRow();
                                        break;
                                    }
                                }
                            }
                        }
                        mPos = pos;
                    } catch (IllegalStateException e) {
                        // simply ignore it
                    } finally {
                        window.releaseReference();
                    }
                }
            };
        }

        /**
         * Returns the trimmed snippet extracted from the note's content file, or null in four
         * cases: a mind-map content class, no file path, a missing or empty file, or a parse
         * failure.
         */
        private String readSnippet(String guid, boolean isLinkedNote) {
            boolean includeMindMap = false;
            // The content-class check is skipped for a null account or a null or empty guid, and
            // then the mind-map flag stays false.
            if (account != null && !(guid == null || guid.length() == 0)) {
                try {
                    // A failed content-class lookup prints its stack trace and the note is treated
                    // as not being a mind map.
                    String contentClass = account.getUiHelper().getContentClass(guid, isLinkedNote);
                    includeMindMap = !(contentClass == null || contentClass.length() == 0) && ContentClass.isMindMappingName(contentClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Mind-map notes get no snippet at all, so the file is never opened for them.
            if (includeMindMap) {
                return null;
            }
            String snippet = null;
            String enml = null;
            try {
                // A failed path lookup is logged and leaves enml null, so no file is read and the
                // method returns null.
                enml = account.getLinkedNotebookProvider().getNoteFilePath(guid, isLinkedNote, false, false);
            } catch (Exception e) {
                NoteQueryHelper.LOG.error("readSnippetFromEnml", e);
            }
            if (enml != null) {
                File enmlFile = new File(enml);
                try {
                    // The draft lock for this guid is held for the whole read and released in the
                    // finally block, even if reading fails. An error thrown while unlocking is
                    // swallowed.
                    DraftLockManager.getInstance().lock(guid);
                    // A missing or zero-length file gives a null snippet without building a
                    // parser.
                    if (enmlFile.exists() && enmlFile.length() > 0) {
                        BufferedReader reader = null;
                        try {
                            EnmlSnippetParser parser = new EnmlSnippetParser();
                            // The reader uses a 1024-character buffer and is closed in its own
                            // finally block; a failure to close is ignored.
                            reader = new BufferedReader(new InputStreamReader(new FileInputStream(enmlFile)), 1024);
                            // The snippet comes from EnmlSnippetParser.extractSnippet, called with
                            // 200 as its second argument.
                            snippet = parser.extractSnippet(reader, 200);
                        } catch (Exception e) {
                            LOG.error("Error creating snippet", e);
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (Exception e2) {
                                    // nop
                                }
                            }
                        }

                    }
                } finally {
                    try {
                        DraftLockManager.getInstance().unlock(guid);
                    } catch (Exception e) {
                    }
                }
            }
            // Trimming is applied only to a non-null snippet, so the null cases above pass through
            // unchanged.
            return snippet == null ? snippet : snippet.trim();
        }

        @NonNull
        @Override
        public io.reactivex.Single<String> getGuidSingle(@NonNull String guid) {
            // Looks up the new_guid stored for this old guid in guid_updates, read asynchronously.
            // first(guid) emits the argument itself when no row matches, so the Single never fails
            // for a missing mapping.
            return ProviderQueries.forTable("guid_updates")
                    .columns("new_guid")
                    .whereEquals("old_guid", guid)
                    .executeAsync(account, Converter.STRING)
                    .first(guid);
        }

        @Override
        public LinkedNotebook getRowByGuid(String resNotebookGuid) {
            // Returns the first linked-notebook row with this guid, converted by the sync
            // converter, or null when there is none.
            return ProviderQueries.forUri(ProviderContract.LinkedNotebooks.CONTENT_URI)
                    .columns(SyncService.LINKED_NOTEBOOK_PROJECTION)
                    .whereEquals("guid", resNotebookGuid)
                    .execute(account)
                    .first(SyncService.LINKED_NOTEBOOK_CONVERTER)
                    .orNull();
        }

        @Override
        public LinkedNotebook getRowByLinkedGuid(String myLinkedNotebookGuid) {
            // The argument is matched against linked_notes.guid, a note guid, and the subquery
            // turns it into that note's linked notebook guid before the notebook row is read.
            return ProviderQueries.forUri(ProviderContract.LinkedNotebooks.CONTENT_URI)
                    .columns(SyncService.LINKED_NOTEBOOK_PROJECTION)
                    .where("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")
                    .args(myLinkedNotebookGuid)
                    .execute(account)
                    .first(SyncService.LINKED_NOTEBOOK_CONVERTER)
                    .orNull();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Both flags are false, so a search Uri sent through this path records search history
            // and does not filter locked notebooks.
            return queryWithDeepSearch(uri, projection, selection, selectionArgs, sortOrder, false, false);
        }

        @Override
        public Cursor queryWithDeepSearch(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, boolean isDeepSearch, boolean filterLockedNotebooks) {
            // The caller's projection is used as given unless a case below sets one of the
            // projection-map flags; in that case it is rewritten after the switch.
            String[] projectionMap = projection;
            // Starts as the caller's sort order; several message codes replace it with their own
            // fixed column.
            String orderBy = sortOrder;
            Context context = Evernote.getAppContext();

            uri = ProviderContract.normalizeUri(uri);

            SQLiteOpenHelper dbHelper;
            try {
                // If the account cannot supply its database helper, the error is logged and null
                // is returned instead of throwing.
                dbHelper = account.getDatabase();
            } catch (Exception e) {
                LOG.error("query couldn't get DB helper", e);
                return null;
            }

            // Opened writable because some search codes insert or replace rows in search_history
            // or linked_search_history before searching.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // Codes with no case throw IllegalArgumentException in the default branch.
            int match = ProviderUriRegistry.uriMatcher.match(uri);
            List<String> pathSegments = uri.getPathSegments();
            // limit, offset, groupby and sort_criteria come from Uri query parameters, and the
            // ones used are placed into SQL text or passed on as they are.
            String limit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");
            String groupBy = uri.getQueryParameter("groupby");
            String sortCriteria = uri.getQueryParameter("sort_criteria");
            // set by the cases below to map the projection before the final query is built
            boolean isLinkedNote = false;
            boolean userProjectionMap = false;
            boolean userNotebookProjectionMap = false;

            switch (match) {
                case 4000:
                    qb.setTables("saved_searches");
                    break;
                case 4001:
                    // The saved-search guid is path segment 1, quoted by sqlLiteral.
                    qb.appendWhere("guid=" + sqlLiteral(pathSegments.get(1)));
                    qb.setTables("saved_searches");
                    break;
                case 7000: {
                    String queryStr = pathSegments.get(1).trim();
                    // Deep searches skip the history insert but still go to the same search call.
                    if (!isDeepSearch) {
                        ContentValues cv = new ContentValues();
                        cv.put("query", queryStr);
                        cv.put("is_business", 0);
                        cv.put("updated", System.currentTimeMillis());
                        // Written with is_business 0 and the current time before the search runs,
                        // so the query appears in history even if the search returns nothing.
                        db.insert("search_history", null, cv);
                    }
                    return syncState.searchPersonalAndLinked(context, queryStr, projection, selection, selectionArgs, sortOrder, limit, db,
                            groupBy, sortCriteria, isDeepSearch, filterLockedNotebooks);
                }
                case 7001: {
                    String queryStr = pathSegments.get(1).trim();
                    ContentValues cv = new ContentValues();
                    cv.put("query", queryStr);
                    cv.put("is_business", 0);
                    cv.put("updated", System.currentTimeMillis());
                    // This search code always records history, with no deep-search check.
                    db.insert("search_history", null, cv);
                    return syncState.searchAll2(context, queryStr, projection, selection, selectionArgs, sortOrder, groupBy, limit,
                            db, offset);
                }
                case 8002: {
                    // Joining with ", " keeps the caller's column names exactly, so callers must
                    // qualify names that exist in both joined tables.
                    String columns = projection != null && projection.length > 0 ? TextUtils.join(", ", projection) : "*";
                    // The selection is appended after the format's WHERE clause with " AND ", and
                    // selectionArgs bind only to it.
                    String sql = selection != null
                            ? String.format(notesQueryFormat, columns) + " AND " + selection
                            : String.format(notesQueryFormat, columns);
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    // OFFSET is appended after LIMIT when both parameters are present.
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }
                case 8003: {
                    String columns = projection != null && projection.length > 0 ? TextUtils.join(", ", projection) : "*";
                    String sql = selection != null
                            ? String.format(linkedNotesQueryFormat, columns) + " AND " + selection
                            : String.format(linkedNotesQueryFormat, columns);
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }
                case 13012:
                    qb.setTables("linked_notes");
                    break;
                case 13013:
                    qb.setTables("linked_notes");
                    qb.appendWhere("linked_notes.guid=" + sqlLiteral(pathSegments.get(1)));
                    // These flags make the final step map the projection with linked-note columns
                    // and joins.
                    isLinkedNote = true;
                    userProjectionMap = true;
                    break;
                case 100:
                    // The preference key is path segment 1; an unknown key returns null.
                    return queryPreference(context, user, pathSegments.get(1));
                case 200:
                    return getLastViewedCursor();
                case 201:
                case 202:
                case 203: {
                    // 202 lists linked notes of the user's business with recent ones first; 201
                    // and 203 list personal notes, and 203 also drops co-space notes not owned by
                    // the current user.
                    boolean getGuidOnly = (match == 202);
                    boolean excludeNotOwnedVelvitraNotes = (match == 203);

                    // Only selection and selectionArgs are checked; the recent-notes SQL has no
                    // place for either.
                    if (selection != null || selectionArgs != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    List<String> recentNotes;
                    if (getGuidOnly) {
                        // get last accessed shared notes for the user
                        recentNotes = getRecentLinkedNoteGuids(user);
                    } else {
                        // 201 and 203 use personal notes only (personalOnly true) and pass 203's
                        // ownership flag; only the note guid, Pair.second, is kept.
                        List<Pair<String, String>> lastViewedNotes = getLastViewedNotes(account, true, excludeNotOwnedVelvitraNotes);
                        ArrayList<String> guids = new ArrayList<>();
                        if (lastViewedNotes != null) {
                            for (Pair<String, String> pair : lastViewedNotes) {
                                guids.add(pair.second);
                            }
                        }
                        recentNotes = guids;
                    }
                    int numNotes = recentNotes.size();

                    StringBuilder sb = new StringBuilder();
                    StringBuilder sb_tables = new StringBuilder();
                    // Without a projection, every column is selected from both halves of the
                    // query.
                    if (projection == null) {
                        sb.append("*");
                        sb_tables.append("*");
                    } else {
                        for (int i = 0; i < projection.length; i++) {
                            // For 202 a second, qualified column list (linked_notes.title and so
                            // on) is built, because the business query joins remote_notebooks and
                            // bare names could be ambiguous.
                            if (getGuidOnly) {
                                sb_tables.append("linked_notes.");
                                sb_tables.append(projection[i]);
                            }
                            sb.append(projection[i]);
                            if (i < projection.length - 1) {
                                sb.append(",");
                                if (getGuidOnly) {
                                    sb_tables.append(",");
                                }
                            }
                        }
                    }
                    String res = getGuidOnly
                            ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                            : "notes";
                    String additionalWhere = "remote_notebooks.business_id=" + user.getBusinessId();
                    String columns = sb.toString();
                    CharSequence selectColumns = getGuidOnly ? sb_tables : columns;

                    StringBuilder sb2 = new StringBuilder();
                    // With no recent guids, all active rows come back ordered by updated time; for
                    // 202 the business filter is added, for 203 the ownership filter.
                    if (numNotes == 0) {
                        sb2.append("SELECT ").append(selectColumns).append(" FROM ").append(res).append(" WHERE is_active=1");
                        if (getGuidOnly) {
                            sb2.append(" AND ").append(additionalWhere);
                        }
                        if (excludeNotOwnedVelvitraNotes) {
                            sb2.append(" AND ").append(String.format(velvitraNotesForUserFilter,
                                    Integer.valueOf(AccountUtils.accountManager().getAccount().getUserId())));
                        }
                        sb2.append(" ORDER BY updated DESC");
                        // Only 203 honours the limit parameter in this branch; 201 and 202 return
                        // every matching row.
                        if (excludeNotOwnedVelvitraNotes) {
                            try {
                                if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                    sb2.append(" LIMIT ").append(limit);
                                }
                            } catch (Exception e) {
                                LOG.error("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown excludeNotOwnedVelvitraNotes : ", e);
                            }
                        }
                    } else {
                        // recently viewed notes first, in viewing order, then all other notes by update time
                        sb.append(", CASE ");
                        // For recent guids g1 and g2 this builds CASE WHEN (guid='g1') THEN 1 WHEN
                        // (guid='g2') THEN 2 END AS notesOrder, so ordering by notesOrder lists g1
                        // before g2, matching viewing order.
                        for (int i = 0; i < numNotes; i++) {
                            sb.append("WHEN (guid='").append(recentNotes.get(i)).append("') THEN ").append(i + 1).append(" ");
                        }
                        sb.append("END AS notesOrder");

                        // The column list with the CASE expression is saved before sb is cleared
                        // and reused for the IN list.
                        String sbString = sb.toString();
                        sb.setLength(0);

                        // Produces the quoted guid list 'g1','g2', used once to take the recent
                        // notes and once to exclude them from the second half.
                        for (int i = 0; i < numNotes; i++) {
                            sb.append("'").append(recentNotes.get(i)).append("'");
                            if (i < numNotes - 1) {
                                sb.append(",");
                            }
                        }
                        String notesString = sb.toString();
                        // Each half is a subquery, and the outer SELECT lists only the original
                        // columns, dropping notesOrder and somecol, so both sides of UNION ALL
                        // have the same column count.
                        sb2.append("SELECT ").append(columns).append(" FROM ( SELECT ").append(sbString).append(" FROM ")
                                .append(getGuidOnly ? "linked_notes" : res)
                                .append(" WHERE guid IN (").append(notesString).append(") AND is_active=1")
                                .append(" ORDER BY notesOrder)").append(" UNION ALL ").append("SELECT ").append(columns)
                                .append(" FROM ( SELECT ").append(selectColumns).append(",updated AS somecol FROM ").append(res)
                                .append(" WHERE ").append(getGuidOnly ? "linked_notes.guid" : "guid")
                                .append(" NOT IN (").append(notesString).append(") AND is_active=1");
                        if (getGuidOnly) {
                            sb2.append(" AND ").append(additionalWhere);
                        }
                        if (excludeNotOwnedVelvitraNotes) {
                            sb2.append(" AND ").append(String.format(velvitraNotesForUserFilter,
                                    Integer.valueOf(AccountUtils.accountManager().getAccount().getUserId())));
                        }
                        sb2.append(" ORDER BY updated DESC)");
                        // A limit of zero, a negative limit or an empty limit adds no LIMIT
                        // clause; a non-numeric limit is logged and the query runs without one.
                        try {
                            if (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 0) {
                                sb2.append(" LIMIT ").append(limit);
                            }
                        } catch (Exception e) {
                            LOG.error("query - RECENTLY_VIEWED_PERSONAL_NOTES - exception thrown: ", e);
                        }
                    }

                    // No arguments are bound, because the guids and the business id are written
                    // into the SQL text.
                    return db.rawQuery(sb2.toString(), null);
                }
                case 1000:
                    // appendWhere adds no separator, so the next fragment starts with " AND ".
                    qb.appendWhere("notes.is_active=1");
                    // Drops notes that belong to an inactive co-space or sit in a co-space as an
                    // inactive entry; notes outside any co-space stay.
                    qb.appendWhere(" AND " + notesOutsideActiveVelvitraFilter);
                    qb.setTables("notes");
                    userProjectionMap = true;
                    break;
                case 1001:
                    // Single personal note by guid from path segment 1; it must also be active.
                    qb.appendWhere("notes.guid=" + sqlLiteral(pathSegments.get(1)) + " AND ");
                    qb.appendWhere("notes.is_active=1");
                    qb.setTables("notes");
                    userProjectionMap = true;
                    break;
                case 1002:
                    // Lists the tags of the note in path segment 1 from tags_table.
                    qb.appendWhere(noteTagFilter(pathSegments.get(1)));
                    qb.setTables("tags_table");
                    break;
                case 1009:
                    return getImageCursor(context, pathSegments.get(1), false, account);
                case 1010:
                    qb.appendWhere("note_guid=" + sqlLiteral(pathSegments.get(1)));
                    qb.setTables("resources");
                    break;
                case 1011:
                    // Maps the public display-name and size columns before the table is set.
                    mapDisplayColumns(projection, false);
                    // Path segment 1 is the note guid and segment 3 the resource hash, compared as
                    // lower-case hex. A Uri with exactly three segments passes this size check,
                    // and get(3) then throws IndexOutOfBoundsException.
                    if (pathSegments != null && pathSegments.size() > 2) {
                        qb.appendWhere("note_guid=" + sqlLiteral(pathSegments.get(1)) + " AND lower(hex(hash)) = "
                                + sqlLiteral(pathSegments.get(3)));
                    }
                    qb.setTables("resources");
                    break;
                case 1012:
                    qb.setTables("notes");
                    userProjectionMap = true;
                    break;
                case 1013:
                    qb.setTables("notes");
                    qb.appendWhere("notes.guid=" + sqlLiteral(pathSegments.get(1)));
                    userProjectionMap = true;
                    break;
                case 1014:
                    // Personal snippet cursor; the same code for linked notes passes true instead.
                    return querySnippetCursor(db, uri, projection, selection, selectionArgs, false);
                case 1015: {
                    String columns = projection != null && projection.length > 0 ? TextUtils.join(", ", projection) : "*";
                    String sql = selection != null
                            ? String.format(notesWithResourcesQueryFormat, columns) + " AND " + selection
                            : String.format(notesWithResourcesQueryFormat, columns);
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }
                case 1016:
                    qb.setTables("notes");
                    // Only inactive notes are listed, that is notes in the trash state.
                    qb.appendWhere("is_active=0");
                    userProjectionMap = true;
                    break;
                case 1017:
                    qb.setTables("note_attribs_map_data");
                    break;
                case 1018:
                    // Distinct places that have a city or a country.
                    return db.rawQuery("SELECT DISTINCT city, state, country FROM notes WHERE ((" + sqlHelper.d("city")
                            + ") OR (" + sqlHelper.d("country") + "))", null);
                case 1019:
                    // One row per city, state and country with its active note count.
                    // country_note_count is a correlated subquery that counts active notes with
                    // the same country, compared case-insensitively, so every row of one country
                    // carries the same total. The caller's sortOrder is appended to ORDER BY as
                    // given.
                    return db.rawQuery("SELECT city, state, country,  COUNT(*) AS \"note_count\", "
                            + "(SELECT COUNT(*) FROM notes AS nt_sub WHERE nt_root.country = nt_sub.country COLLATE NOCASE AND nt_sub.is_active='1')"
                            + " AS \"country_note_count\" FROM notes AS nt_root WHERE ((" + sqlHelper.d("city") + ") AND ("
                            + sqlHelper.d("country") + ") AND (is_active='1')) GROUP BY country, state, city ORDER BY " + sortOrder, null);
                case 1020:
                    // Counts distinct city, state and country triples among active, non-deleted
                    // notes that have both a city and a country.
                    return db.rawQuery("SELECT COUNT(1) as \"place_count\" FROM (SELECT DISTINCT city, state, country FROM notes AS nt_root WHERE ((deleted = 0) AND (is_active = 1) AND("
                            + sqlHelper.d("city") + ") AND (" + sqlHelper.d("country") + ")))", null);
                case 1021: {
                    String countQuery = "SELECT COUNT(1) as \"note_count\" FROM notes WHERE is_active=1";
                    // Counts active notes, narrowed by the caller selection and its arguments when
                    // a selection is given.
                    return db.rawQuery(!TextUtils.isEmpty(selection) ? countQuery + " AND " + selection : countQuery, selectionArgs);
                }
                case 1023:
                    return queryNoteSnippet(uri, projection, selection, selectionArgs, false);
                case 1024: {
                    String guid = pathSegments.get(1);
                    // Passes the same guid in both guid positions; the next code takes the two
                    // guids from separate path segments.
                    return RelatedNotesQuery.queryRelatedNotes(context, guid, guid, projection, selection, selectionArgs, sortOrder, db, account);
                }
                case 1025:
                    return RelatedNotesQuery.queryRelatedNotes(context, pathSegments.get(1), pathSegments.get(2), projection, selection, selectionArgs,
                            sortOrder, db, account);
                case 1026:
                    return queryAllAccountNotes(db, projection, selection, selectionArgs, sortOrder, limit, offset);
                case 1027: {
                    // The content class is path segment 2, and it is quoted into the selection by
                    // sqlLiteral.
                    String contentClass = pathSegments.get(2);
                    String contentClassWhere = "content_class=" + sqlLiteral(contentClass);
                    String where = selection != null ? selection + " AND " + contentClassWhere : contentClassWhere;
                    // Personal-only content classes recurse through the all-notes Uri, so that
                    // query gets this dispatcher's full projection mapping. Other classes use the
                    // personal and linked union.
                    if (ContentClass.of(contentClass).isPersonalOnly()) {
                        return query(ProviderContract.Notes.ALL_CONTENT_URI, projection, where, selectionArgs, sortOrder);
                    }
                    return queryAllAccountNotes(db, projection, where, selectionArgs, sortOrder, limit, offset);
                }
                case 1028:
                    // DISTINCT query over notes, using the caller's projection, selection, order
                    // and limit directly.
                    return db.query(true, "notes", projection, selection, selectionArgs, null, null, sortOrder, limit);
                case 1029:
                    // DISTINCT query over linked notes left-joined to their notebooks;
                    // buildQueryString only assembles the text, and the selection arguments are
                    // bound by rawQuery.
                    return db.rawQuery(SQLiteQueryBuilder.buildQueryString(true,
                            "linked_notes left join remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid",
                            projection, selection, null, null, sortOrder, limit), selectionArgs);
                case 1030:
                    qb.appendWhere("notes.is_active=1 AND ");
                    qb.appendWhere("notes.note_restrictions=0 ");
                    qb.appendWhere(" AND " + notesOutsideActiveVelvitraFilter);
                    if (filterLockedNotebooks) {
                        // Keeps only notes whose notebook's locked column differs from the LOCKED
                        // state value, so notes in locked notebooks are left out of the list.
                        qb.appendWhere(" AND notes.notebook_guid IN (SELECT guid FROM notebooks WHERE locked !='"
                                + LockState.LOCKED.getValue() + "' )");
                    }
                    qb.setTables("notes");
                    userProjectionMap = true;
                    break;
                case 1031:
                    // The guid here is path segment 2. The note matches when it is inactive or
                    // when it is listed in co_space_note at all.
                    qb.appendWhere("notes.guid=" + sqlLiteral(pathSegments.get(2)) + " AND ");
                    qb.appendWhere("(notes.is_active=0");
                    qb.appendWhere(" OR " + velvitraNotesFilter + ")");
                    qb.setTables("notes");
                    userProjectionMap = true;
                    break;
                case 2001:
                    // Falls through to 2000, adding a guid filter to the same notebooks table.
                    qb.appendWhere("guid=" + sqlLiteral(pathSegments.get(1)));
                    // fall through
                case 2000:
                    qb.setTables("notebooks");
                    break;
                case 2002:
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // Counts each notebook's active notes. The LEFT JOIN keeps notebooks with no
                    // notes: their one joined row has a NULL is_active, which the CASE counts as
                    // 0. A notebook with three notes, one inactive, reports 2.
                    return db.rawQuery("SELECT notebooks.name AS \"name\", notebooks.guid AS \"guid\",  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", notebooks.stack AS \"stack\", notebooks.offline AS \"offline\", notebooks.published AS \"published\", notebooks.shared_notebook_ids AS \"shared_notebook_ids\",notebooks.dirty AS \"dirty\",notebooks.deleted AS \"deleted\" FROM notebooks LEFT JOIN notes ON notebooks.guid = notes.notebook_guid WHERE notebooks.deleted = 0 GROUP BY notebooks.guid ORDER BY "
                            + sortOrder, null);
                case 2003:
                    qb.appendWhere("notes.notebook_guid=" + sqlLiteral(pathSegments.get(1)));
                    qb.appendWhere(" AND notes.is_active='1'");
                    qb.appendWhere(" AND notes.note_restrictions=0");
                    qb.setTables("notes");
                    userProjectionMap = true;
                    break;
                case 2004:
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // The inner UNION ALL gives up to two rows per notebook, one for note content
                    // and one for resources, and the outer GROUP BY adds them. Notes of 1000 bytes
                    // (600 cached) plus resources of 5000 bytes (none cached) give total_size 6000
                    // and size 600.
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 GROUP BY notebook_guid) a1 GROUP BY notebook_guid",
                            null);
                case 2005:
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM notebooks WHERE deleted= 0", null);
                case 2006:
                    // The three notebooks whose notes were updated most recently, one row per
                    // notebook.
                    return db.rawQuery("SELECT notebook_guid, MAX(updated) FROM notes GROUP BY notebook_guid ORDER BY updated DESC LIMIT 3", null);
                case 2007: {
                    // The account id binds last_editor_id; the business clause builds the same
                    // condition that c(user, false) would build.
                    String myProjectionNotebooksShared = "SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND ("
                            + (user.isBusinessUser() ? "business_id IS NULL OR business_id != " + user.getBusinessId() : "business_id IS NULL")
                            + ") GROUP BY remote_notebooks.guid ORDER BY updated DESC LIMIT 3";
                    // The account id is bound as a string argument, built by concatenation with
                    // the empty string.
                    return db.rawQuery(myProjectionNotebooksShared, new String[]{"" + user.getAccountId()});
                }
                case 2008:
                    return db.rawQuery("SELECT remote_notebooks.guid, MAX(updated) FROM linked_notes JOIN remote_notebooks ON remote_notebooks.notebook_guid=linked_notes.notebook_guid WHERE last_editor_id= ? AND business_id= ? GROUP BY remote_notebooks.guid ORDER BY updated DESC LIMIT 3",
                            new String[]{"" + user.getAccountId(), "" + user.getBusinessId()});
                case 3001:
                    // Falls through to 3000, adding a guid filter to the same tags table.
                    qb.appendWhere("guid=" + sqlLiteral(pathSegments.get(1)));
                    // fall through
                case 3000:
                    qb.setTables("tags_table");
                    break;
                case 3002: {
                    if (selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("do not specify selectionArgs, or projection with this query");
                    }
                    // Per-tag note counts, where the LEFT JOINs keep tags with no notes at a count
                    // of 0. The selection is placed in the WHERE clause with no bound arguments,
                    // which is why selectionArgs must be null.
                    String resstr = "SELECT name, tags_table.guid AS \"guid\", parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\"  FROM tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid"
                            + ((selection != null && !TextUtils.isEmpty(selection)) ? " WHERE " + selection : "")
                            + " GROUP BY tags_table.guid ORDER BY " + sortOrder;
                    return db.rawQuery(resstr, null);
                }
                case 3003:
                    qb.appendWhere(notesByTagFilter(pathSegments.get(1)));
                    qb.appendWhere(" AND notes.is_active='1'");
                    // Uses the same owner check as the recent-notes code, formatted with the
                    // current account manager user id.
                    qb.appendWhere(" AND " + String.format(velvitraNotesForUserFilter,
                            Integer.valueOf(AccountUtils.accountManager().getAccount().getUserId())));
                    if (filterLockedNotebooks) {
                        qb.appendWhere(" AND notes.notebook_guid IN (SELECT guid FROM notebooks WHERE locked !='"
                                + LockState.LOCKED.getValue() + "' )");
                    }
                    qb.setTables("notes");
                    userProjectionMap = true;
                    break;
                case 3004:
                    qb.appendWhere("is_active='1'");
                    qb.setTables("notes");
                    userProjectionMap = true;
                    break;
                case 3005:
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM tags_table", null);
                case 3006:
                    qb.appendWhere("is_active='1'");
                    qb.setTables("linked_notes");
                    isLinkedNote = true;
                    userProjectionMap = true;
                    break;
                case 3007:
                    qb.setTables("smart_tags_table");
                    break;
                case 3008:
                case 3009: {
                    // && binds tighter than ||, so this throws when sortOrder and selection are
                    // both given, or whenever selectionArgs is non-null.
                    if (sortOrder != null && selection != null || selectionArgs != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs with this query");
                    }
                    // 3009 reads linked notes and their remote notebooks; 3008 reads personal
                    // notes and notebooks.
                    boolean linked = match == 3009;
                    SharedPreferences prefs = AppPreferences.getAppPreferences(context);
                    NoteListCursor.SortOrder byNotebook = NoteListCursor.SortOrder.BY_REMINDER_NOTEBOOK;
                    // The reminder list's saved sort order decides between one grouped SQL query
                    // and two merged queries.
                    NoteListCursor.SortOrder reminderSort = NoteListCursor.SortOrder.load("NoteListFragmentREMINDER", byNotebook);
                    boolean showUpcoming = prefs.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true);
                    boolean showCompleted = prefs.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    // Hours, minutes and seconds are cleared to reach the start of the current
                    // local day; completed reminders are kept when their completion date is at or
                    // after it.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    long startOfToday = calendar.getTimeInMillis();
                    long endOfToday = 0L;
                    // endOfToday is set to 23:59:59 of the current day only when upcoming
                    // reminders are hidden; otherwise it stays 0 and is never bound.
                    if (!showUpcoming) {
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        endOfToday = calendar.getTimeInMillis();
                    }
                    String isActiveColumn = linked ? "linked_notes.is_active" : "notes.is_active";
                    String completeDateColumn = linked ? "linked_notes.task_complete_date" : "notes.task_complete_date";
                    String taskDateColumn = linked ? "linked_notes.task_date" : "notes.task_date";
                    String restrictionsColumn = linked ? "linked_notes.note_restrictions" : "notes.note_restrictions";
                    String titleColumn = linked ? "linked_notes.title" : "notes.title";
                    String guidColumn = linked ? "linked_notes.guid" : "notes.guid";
                    String notebookNameColumn = linked ? "remote_notebooks.share_name" : "notebooks.name";
                    String dueDateColumn = linked ? "linked_notes.task_due_date" : "notes.task_due_date";
                    // Bare projection names are qualified with the note table because this query
                    // joins a notebooks table, where names such as guid exist on both sides.
                    qualifyColumns(projection, !linked ? "notes" : "linked_notes");
                    ArrayList<String> args = new ArrayList<>();
                    if (reminderSort == byNotebook) {
                        StringBuilder sql = new StringBuilder();
                        String tables = linked
                                ? "linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                                : "notes JOIN notebooks ON notes.notebook_guid=notebooks.guid";
                        StringBuilder columns = new StringBuilder();
                        if (projection == null) {
                            columns.append("*");
                        } else {
                            for (int i = 0; i < projection.length; i++) {
                                columns.append(projection[i]);
                                if (i < projection.length - 1) {
                                    columns.append(",");
                                }
                            }
                        }
                        sql.append("SELECT ").append(columns.toString()).append(" FROM ").append(tables);
                        // For a personal list with completed shown and upcoming hidden, this
                        // builds notes.is_active=1 AND ((notes.task_complete_date IS NULL OR
                        // notes.task_complete_date >= ?) AND notes.task_date IS NOT NULL AND
                        // notes.note_restrictions=? AND (notes.task_due_date IS NULL OR
                        // notes.task_due_date <= ? )) with arguments [startOfToday, "0",
                        // endOfToday].
                        sql.append(" WHERE ").append(isActiveColumn).append("=1 AND ");
                        if (!showCompleted) {
                            sql.append("((").append(completeDateColumn).append(" IS NULL");
                        } else {
                            sql.append("((").append(completeDateColumn).append(" IS NULL OR ").append(completeDateColumn).append(" >= ?");
                            // Arguments are added in the order their ? appears in the SQL text, so
                            // the args list and the placeholders stay aligned.
                            args.add(String.valueOf(startOfToday));
                        }
                        sql.append(") AND ").append(taskDateColumn).append(" IS NOT NULL");
                        if (!linked) {
                            // Restrictions are checked for personal notes only; linked notes are
                            // filtered by business id instead.
                            sql.append(" AND ").append(restrictionsColumn).append("=?");
                            args.add(String.valueOf(0));
                        }
                        if (linked) {
                            sql.append(" AND remote_notebooks.business_id=?");
                            args.add(String.valueOf(user.getBusinessId()));
                        }
                        if (!showUpcoming) {
                            sql.append(" AND (").append(dueDateColumn).append(" IS NULL OR ").append(dueDateColumn).append(" <= ? ))");
                            args.add(String.valueOf(endOfToday));
                        } else {
                            // Closes the outer parenthesis that the hidden-upcoming branch closes
                            // in its own text.
                            sql.append(")");
                        }
                        // GROUP BY guid keeps one row per note, then rows are ordered by notebook
                        // name, newest task date and title, with names and titles compared
                        // upper-cased under the LOCALIZED collation.
                        sql.append(" GROUP BY ").append(guidColumn).append(" ORDER BY UPPER(").append(notebookNameColumn);
                        sql.append(") COLLATE LOCALIZED ASC,").append(taskDateColumn).append(" DESC , UPPER (").append(titleColumn);
                        sql.append(") COLLATE LOCALIZED ASC");
                        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
                    }
                    // reminders with a due date first, then the ones without
                    Uri notesUri = !linked ? ProviderContract.Notes.CONTENT_URI : ProviderContract.LinkedNotes.CONTENT_URI;
                    // The second sort shows reminders with a due date first, ordered by due date,
                    // and then undated reminders; each half is queried separately and merged.
                    StringBuilder where = new StringBuilder();
                    where.append(dueDateColumn).append(" IS NOT NULL AND (").append(completeDateColumn).append(" IS NULL");
                    // The restriction placeholder comes before the completion-date placeholder, so
                    // the "0" argument is added first here as well.
                    if (!linked) {
                        where.append(" AND ").append(restrictionsColumn).append("=?");
                        args.add(String.valueOf(0));
                    }
                    // With completed reminders hidden, only the IS NULL test stays inside the
                    // parenthesis.
                    if (!showCompleted) {
                        where.append(")");
                    } else {
                        where.append(" OR ").append(completeDateColumn).append(" >= ? )");
                        args.add(String.valueOf(startOfToday));
                    }
                    // Hiding upcoming reminders drops any due date later than the end of today.
                    if (!showUpcoming) {
                        where.append(" AND ").append(dueDateColumn).append(" <= ? ");
                        args.add(String.valueOf(endOfToday));
                    }
                    String dueWhere = where.toString();
                    String[] dueArgs = args.toArray(new String[args.size()]);
                    Cursor dueCursor = null;
                    Cursor undatedCursor = null;
                    try {
                        // Goes through this helper's own query, so the notes Uri gets the normal
                        // table, filters and projection mapping before the due-date filter is
                        // applied.
                        dueCursor = query(notesUri, projection, dueWhere, dueArgs,
                                dueDateColumn + " ASC , " + taskDateColumn + " DESC, UPPER (" + titleColumn + ") COLLATE LOCALIZED ASC");
                        where.setLength(0);
                        // The argument list is cleared so the undated query binds only its own
                        // placeholders.
                        args.clear();
                        where.append(dueDateColumn).append(" IS NULL AND ").append("(").append(completeDateColumn).append(" IS NULL ");
                        // With completed reminders hidden, nothing is added after the IS NULL
                        // test.
                        if (!showCompleted) {
                            where.append("");
                        } else {
                            where.append("OR ").append(completeDateColumn).append(" >= ?");
                            args.add(String.valueOf(startOfToday));
                        }
                        String undatedWhere = where.append(") AND ").append(taskDateColumn).append(" IS NOT NULL ").toString();
                        String[] undatedArgs = args.toArray(new String[args.size()]);
                        undatedCursor = query(notesUri, projection, undatedWhere, undatedArgs,
                                taskDateColumn + " DESC, UPPER (" + titleColumn + ") COLLATE LOCALIZED ASC");
                        // MergeCursor returns every due reminder before any undated one, and
                        // closing it closes both inner cursors.
                        return new MergeCursor(new Cursor[]{dueCursor, undatedCursor});
                    } catch (Throwable t) {
                        // On any failure both cursors are closed and the error is rethrown wrapped
                        // in a RuntimeException, so no half-built cursor is returned.
                        if (dueCursor != null) {
                            dueCursor.close();
                        }
                        if (undatedCursor != null) {
                            undatedCursor.close();
                        }
                        throw new RuntimeException(t);
                    }
                }
                case 5001:
                case 5005:
                    // The path guid is resolved before it is quoted, then the code falls through
                    // to the shared resources setup.
                    qb.appendWhere("guid=" + sqlLiteral(EvernoteService.resolveResourceGuid(account, pathSegments.get(1), 0)));
                    // fall through
                case 5000:
                    // Display name and size are mapped for every resources query, including the
                    // single-resource codes that fall through here.
                    mapDisplayColumns(projection, false);
                    qb.setTables("resources");
                    break;
                case 5002:
                    // Linked-resource thumbnail: the guid is path segment 1 and true selects the
                    // linked resource tables.
                    return getImageCursor(context, pathSegments.get(1), true, account);
                case 5006:
                    qb.setTables("resource_app_data");
                    break;
                case 5007:
                    return getImageCursor(context, pathSegments.get(1), false, account);
                case 6000:
                    qb.setTables("error_log_table");
                    break;
                case 8000:
                    qb.setTables("snippets_table");
                    break;
                case 9000:
                    qb.setTables("note_tag");
                    break;
                case 10000:
                    LOG.info("Inside SEARCH_SUGGESTIONS..");
                    // The notebook and tag filters are read only when the Uri has more than three
                    // segments. A segment equal to "XYZ" in any case means no filter, so segments
                    // [x, query, XYZ, tag1] search "query" with only the tag1 filter.
                    if (pathSegments.size() > 3) {
                        String notebookFilter = pathSegments.get(2);
                        if (notebookFilter.equalsIgnoreCase("XYZ")) {
                            notebookFilter = null;
                        }
                        String tagFilter = pathSegments.get(3);
                        if (tagFilter.equalsIgnoreCase("XYZ")) {
                            tagFilter = null;
                        }
                        return syncState.querySearchSuggestions2(pathSegments.get(1), notebookFilter, tagFilter, false, db);
                    } else if (pathSegments.size() > 1) {
                        return syncState.querySearchSuggestions2(pathSegments.get(1), null, null, false, db);
                    } else {
                        // With a single segment, suggestions are requested with no query text at
                        // all.
                        return syncState.querySearchSuggestions2(null, null, null, false, db);
                    }
                case 10001:
                    qb.setTables("search_history");
                    break;
                case 10002:
                    qb.setTables("search_definitions");
                    break;
                case 10003:
                    qb.setTables("search_results");
                    break;
                case 10005:
                    // Linked suggestions take an optional second value from path segment 2 when
                    // present.
                    if (pathSegments.size() > 2) {
                        return syncState.querySearchSuggestionsLinked2(pathSegments.get(1), pathSegments.get(2), db);
                    } else {
                        return syncState.querySearchSuggestionsLinked2(pathSegments.get(1), null, db);
                    }
                case 10006:
                    return syncState.queryRecentSearches(db, false);
                case 10007:
                    return syncState.querySavedSearchesWhere(db, selection, selectionArgs);
                case 10008:
                    if (pathSegments.size() > 2) {
                        // Codes that need two path values return null when the Uri is too short,
                        // instead of throwing.
                        return syncState.queryContextSearchNotebook(pathSegments.get(1), pathSegments.get(2), db);
                    } else {
                        return null;
                    }
                case 10009:
                    if (pathSegments.size() > 2) {
                        return syncState.queryContextSearchTag2(pathSegments.get(1), pathSegments.get(2), db);
                    } else {
                        return null;
                    }
                case 10010:
                    if (pathSegments.size() > 3) {
                        String notebookFilter = pathSegments.get(2);
                        if (notebookFilter.equalsIgnoreCase("XYZ")) {
                            notebookFilter = null;
                        }
                        String tagFilter = pathSegments.get(3);
                        // Unlike the notebook filter, the business tag filter is trimmed, and the
                        // query text is trimmed only in the two-segment form.
                        tagFilter = tagFilter.equalsIgnoreCase("XYZ") ? null : tagFilter.trim();
                        return syncState.querySearchSuggestionsBusiness2(pathSegments.get(1), notebookFilter, tagFilter, db);
                    } else if (pathSegments.size() > 1) {
                        return syncState.querySearchSuggestionsBusiness2(pathSegments.get(1).trim(), null, null, db);
                    } else {
                        return syncState.querySearchSuggestionsBusiness2(null, null, null, db);
                    }
                case 10011:
                    if (pathSegments.size() > 2) {
                        return syncState.queryContextSearchBusinessNotebook2(pathSegments.get(1), pathSegments.get(2), db);
                    } else {
                        return null;
                    }
                case 10012:
                    if (pathSegments.size() > 2) {
                        return syncState.queryContextSearchBusinessTag2(pathSegments.get(1), pathSegments.get(2), db);
                    } else {
                        return null;
                    }
                case 10013:
                    if (pathSegments.size() > 3) {
                        // Both filters are read only when there are more than three segments; any
                        // shorter Uri asks for suggestions with no query at all.
                        String queryStr = pathSegments.get(1).trim();
                        String notebookFilter = pathSegments.get(2);
                        String tagFilter = pathSegments.get(3);
                        if (notebookFilter.equalsIgnoreCase("XYZ")) {
                            notebookFilter = null;
                        }
                        tagFilter = tagFilter.equalsIgnoreCase("XYZ") ? null : tagFilter.trim();
                        return syncState.querySearchSuggestionsAll(queryStr, notebookFilter, tagFilter, db);
                    } else {
                        return syncState.querySearchSuggestionsAll(null, null, null, db);
                    }
                case 10014:
                    return syncState.querySavedSearches(db);
                case 10015:
                    return syncState.queryRecentSearches(db, true);
                case 11000:
                    qb.setTables("guid_updates");
                    break;
                case 12000: {
                    String stack = pathSegments.get(2);
                    String notebooksInStack = "is_active=1 AND notebook_guid IN (SELECT notebooks.guid FROM notebooks WHERE stack="
                            + DatabaseUtils.sqlEscapeString(stack) + " AND deleted = 0)";
                    qb.setTables("notes");
                    qb.appendWhere(notebooksInStack);
                    userProjectionMap = true;
                    break;
                }
                case 13028:
                    // The business or non-business condition comes first and the caller selection
                    // is ANDed after it in parentheses; then the code falls through to the
                    // linked-notebook table setup.
                    selection = sqlHelper.b(sqlHelper.c(user, Boolean.valueOf(uri.getLastPathSegment())), selection);
                    // fall through
                case 13000:
                    qb.setTables("remote_notebooks");
                    isLinkedNote = true;
                    userNotebookProjectionMap = true;
                    break;
                case 13001:
                case 13030: {
                    // Only 13030 filters by business; 13001 sums sizes over every linked notebook.
                    String notebookFilter = match == 13030
                            ? sqlHelper.c(user, Boolean.valueOf(uri.getLastPathSegment()))
                            : "";
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // Same size totals as the personal notebook query, per linked notebook.
                    // Resources are joined on both note guid and linked notebook guid, and the
                    // remote_notebooks join is there so the business filter can apply.
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1  GROUP BY linked_notes.linked_notebook_guid) a1  LEFT JOIN remote_notebooks ON a1.linked_notebook_guid=remote_notebooks.guid"
                            + (TextUtils.isEmpty(notebookFilter) ? "" : " WHERE " + notebookFilter)
                            + " GROUP BY linked_notebook_guid", null);
                }
                case 13002:
                    qb.appendWhere("guid=" + sqlLiteral(pathSegments.get(1)));
                    qb.setTables("remote_notebooks");
                    isLinkedNote = true;
                    userNotebookProjectionMap = true;
                    break;
                case 13003:
                    qb.appendWhere("linked_notes.linked_notebook_guid=" + sqlLiteral(pathSegments.get(1)));
                    qb.appendWhere(" AND linked_notes.is_active='1'");
                    qb.setTables("linked_notes");
                    isLinkedNote = true;
                    userProjectionMap = true;
                    break;
                case 13004:
                case 13029: {
                    // 13029 limits the counts to business or non-business notebooks; 13004 counts
                    // over all of them.
                    String where = match == 13029
                            ? " WHERE " + sqlHelper.c(user, Boolean.valueOf(uri.getLastPathSegment()).booleanValue())
                            : "";
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    // One active-note count per remote notebook; notebooks with no notes report 0
                    // through the LEFT JOIN and the CASE.
                    return db.rawQuery("SELECT SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\" FROM remote_notebooks LEFT JOIN linked_notes ON remote_notebooks.guid = linked_notes.linked_notebook_guid"
                            + where + " GROUP BY remote_notebooks.guid", null);
                }
                case 13006:
                    // The guid filter ends with " AND " and falls through to 13005, which adds the
                    // active filter and the linked table.
                    qb.appendWhere("linked_notes.guid=" + sqlLiteral(pathSegments.get(1)) + " AND ");
                    // fall through
                case 13005:
                    qb.appendWhere("linked_notes.is_active=1");
                    qb.setTables("linked_notes");
                    isLinkedNote = true;
                    userProjectionMap = true;
                    break;
                case 13015:
                    return getImageCursor(context, pathSegments.get(1), true, account);
                case 13016:
                    qb.appendWhere("note_guid=" + sqlLiteral(pathSegments.get(1)));
                    qb.setTables("linked_resources");
                    break;
                case 13017:
                    mapDisplayColumns(projection, true);
                    if (pathSegments != null && pathSegments.size() > 2) {
                        // Same note-guid and lower-case hex hash filter as the personal resource
                        // query, applied to linked_resources.
                        qb.appendWhere("note_guid=" + sqlLiteral(pathSegments.get(1)) + " AND lower(hex(hash)) = "
                                + sqlLiteral(pathSegments.get(3)));
                    }
                    qb.setTables("linked_resources");
                    break;
                case 13019:
                    // Falls through to 13018, adding a guid filter to the linked tags table.
                    qb.appendWhere("guid=" + sqlLiteral(pathSegments.get(1)));
                    // fall through
                case 13018:
                    qb.setTables("linked_tags_table");
                    break;
                case 13020:
                    qb.setTables("linked_notes");
                    qb.appendWhere("is_active=0");
                    isLinkedNote = true;
                    userProjectionMap = true;
                    break;
                case 13021:
                    return querySnippetCursor(db, uri, projection, selection, selectionArgs, true);
                case 13022: {
                    String columns = projection != null && projection.length > 0 ? TextUtils.join(", ", projection) : "*";
                    String sql = selection != null
                            ? String.format(linkedNotesWithResourcesQueryFormat, columns) + " AND " + selection
                            : String.format(linkedNotesWithResourcesQueryFormat, columns);
                    if (limit != null) {
                        sql = sql + " LIMIT " + limit;
                    }
                    return db.rawQuery(offset != null ? sql + " OFFSET " + offset : sql, selectionArgs);
                }
                case 13023:
                    qb.setTables("linked_note_attribs_map_data");
                    break;
                case 13024:
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks", null);
                case 13026:
                    return queryNoteSnippet(uri, projection, selection, selectionArgs, true);
                case 13027: {
                    // The comma join is narrowed by the linked notebook condition, so only linked
                    // notes whose notebook row exists are counted.
                    String countQuery = "SELECT COUNT(1) as \"note_count\" FROM linked_notes, remote_notebooks WHERE linked_notes.linked_notebook_guid=remote_notebooks.guid AND is_active=1";
                    return db.rawQuery(!TextUtils.isEmpty(selection) ? countQuery + " AND " + selection : countQuery, selectionArgs);
                }
                case 13031:
                    qb.setTables("linked_notes");
                    qb.appendWhere("linked_notes.is_active=1");
                    qb.setTables("linked_notes");
                    isLinkedNote = true;
                    userProjectionMap = true;
                    break;
                case 130321:
                    // Adds an active-note filter and falls through to 13032, which restricts the
                    // rows to the user's business.
                    qb.appendWhere("linked_notes.is_active=1 AND ");
                    // fall through
                case 13032:
                    qb.setTables("linked_notes LEFT JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    // The business id is written into the SQL as a number.
                    qb.appendWhere("remote_notebooks.business_id=" + user.getBusinessId());
                    break;
                case 13033: {
                    if (selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("do not specify selectionArgs, or projection with this query");
                    }
                    // The caller selection, if any, is followed by the t.guid IS NOT NULL test,
                    // which drops tag links whose tag row is missing.
                    String where = selection != null && !TextUtils.isEmpty(selection) ? " WHERE " + selection + " AND " : " WHERE ";
                    // The subquery groups linked_tags_table by guid, so a tag stored for several
                    // notebooks joins as one row and its notes are not counted twice.
                    return db.rawQuery("SELECT t.name,t.guid AS \"guid\", t.parent_guid,  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid FROM linked_note_tag LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                            + where + "t.guid IS NOT NULL GROUP BY linked_note_tag.tag_guid ORDER BY " + sortOrder, null);
                }
                case 13034:
                    qb.setTables("linked_tags_table");
                    // The business id is compared, quoted, with linked_notebook_guid, alongside
                    // id_type=1; the sync-data existence query uses the same pairing for business
                    // tags.
                    qb.appendWhere("linked_notebook_guid='" + user.getBusinessId() + "'");
                    qb.appendWhere(" AND id_type=1");
                    break;
                case 13035:
                    return db.rawQuery("SELECT linked_tags_table.guid, remote_notebooks.notebook_guid, remote_notebooks.business_id FROM linked_tags_table LEFT JOIN remote_notebooks ON linked_tags_table.linked_notebook_guid=remote_notebooks.guid "
                            + (!TextUtils.isEmpty(selection) ? " WHERE " + selection : ""), selectionArgs);
                case 13036:
                    qb.setTables("linked_notes,remote_notebooks");
                    qb.appendWhere("linked_notes.linked_notebook_guid=remote_notebooks.guid");
                    break;
                case 13037:
                    return db.rawQuery("SELECT COUNT(1) as \"notebook_count\" FROM remote_notebooks where "
                            + sqlHelper.c(user, Boolean.valueOf(uri.getLastPathSegment()).booleanValue()), null);
                case 13038:
                    return db.rawQuery("SELECT COUNT(1) as \"tag_count\" FROM linked_tags_table", null);
                case 13039: {
                    String stack = pathSegments.get(2);
                    // The stack name is quoted by sqlEscapeString; only active linked notes whose
                    // notebook carries that stack are listed.
                    String linkedNotebookInStack = "is_active=1 AND linked_notebook_guid IN (SELECT remote_notebooks.guid FROM remote_notebooks WHERE stack="
                            + DatabaseUtils.sqlEscapeString(stack) + ")";
                    qb.setTables("linked_notes");
                    qb.appendWhere(linkedNotebookInStack);
                    isLinkedNote = true;
                    userProjectionMap = true;
                    break;
                }
                case 14001:
                case 14003:
                    // Same resolution and quoting as the personal resource codes, then falls
                    // through to the linked resources setup.
                    qb.appendWhere("guid=" + sqlLiteral(EvernoteService.resolveResourceGuid(account, pathSegments.get(1), 0)));
                    // fall through
                case 14000:
                    mapDisplayColumns(projection, true);
                    qb.setTables("linked_resources");
                    break;
                case 14002:
                    return getImageCursor(context, pathSegments.get(1), true, account);
                case 14005:
                    qb.setTables("linked_resource_app_data");
                    break;
                case 14007:
                    return getImageCursor(context, pathSegments.get(1), true, this.account);
                case 15000:
                    qb.setTables("linked_note_tag");
                    break;
                case 16001:
                    qb.appendWhere(linkedTagsByNoteFilter(pathSegments.get(1)));
                    qb.setTables("linked_tags_table");
                    break;
                case 16002:
                    qb.appendWhere(linkedNotesByTagFilter(pathSegments.get(1)));
                    qb.appendWhere(" AND linked_notes.is_active='1'");
                    qb.setTables("linked_notes");
                    isLinkedNote = true;
                    userProjectionMap = true;
                    break;
                case 16003: {
                    String linkedNotebookGuid = pathSegments.get(1);
                    // The linked notebook guid is path segment 1 and the query text segment 2,
                    // trimmed.
                    String queryStr = pathSegments.get(2).trim();
                    ContentValues cv = new ContentValues();
                    cv.put("query", queryStr);
                    cv.put("updated", System.currentTimeMillis());
                    cv.put("linked_notebook_guid", linkedNotebookGuid);
                    // replace rather than insert, so searching a query again in the same linked
                    // notebook overwrites the row for it, depending on the table's keys.
                    db.replace("linked_search_history", null, cv);
                    // blockingGet waits on the calling thread until the linked search's Single
                    // emits its cursor, and rethrows its error if it fails.
                    return syncState.searchInLinkedNotebook2(context, queryStr, projection, selection, selectionArgs, sortOrder,
                            groupBy, limit, linkedNotebookGuid, db).blockingGet();
                }
                case 16004: {
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    String notebookGuid = pathSegments.get(2);
                    // Same totals as the all-notebook size query, for one notebook; its guid is
                    // bound twice because each half of the union has its own placeholder.
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 AND notebook_guid=? GROUP BY notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END) AS size, notebook_guid FROM notes INNER JOIN resources ON resources.note_guid=notes.guid WHERE notes.is_active=1 AND notebook_guid=? GROUP BY notebook_guid) a1 GROUP BY notebook_guid",
                            new String[]{notebookGuid, notebookGuid});
                }
                case 16005: {
                    if (selection != null || selectionArgs != null || projection != null) {
                        throw new IllegalArgumentException("Do not specify sortOrder, selection, selectionArgs, or projection with this query");
                    }
                    String linkedNotebookGuid = pathSegments.get(2);
                    // Linked form of the single-notebook size query; both placeholders take the
                    // same linked notebook guid.
                    return db.rawQuery("SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid FROM (SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 AND linked_notebook_guid=? GROUP BY linked_notebook_guid UNION ALL SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END) AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN linked_resources ON linked_resources.note_guid=linked_notes.guid AND linked_resources.linked_notebook_guid=linked_notes.linked_notebook_guid WHERE linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes.linked_notebook_guid) a1 GROUP BY linked_notebook_guid",
                            new String[]{linkedNotebookGuid, linkedNotebookGuid});
                }
                case 16007: {
                    String queryStr = pathSegments.get(1).trim();
                    ContentValues cv = new ContentValues();
                    cv.put("query", queryStr);
                    cv.put("is_business", 1);
                    cv.put("updated", System.currentTimeMillis());
                    // replace with is_business 1 records business searches in the same history
                    // table as personal ones.
                    db.replace("search_history", null, cv);
                    return syncState.searchInBusiness2(context, queryStr, projection, selection, selectionArgs, sortOrder, groupBy,
                            limit, offset, db);
                }
                case 16008:
                    // The guid is path segment 2, and only an inactive linked note with that guid
                    // matches.
                    qb.appendWhere("linked_notes.guid=" + sqlLiteral(pathSegments.get(2)) + " AND ");
                    qb.appendWhere("linked_notes.is_active=0");
                    qb.setTables("linked_notes");
                    isLinkedNote = true;
                    userProjectionMap = true;
                    break;
                case 17000:
                    // Returns a single row holding 1 when any of the six tables has a row, and no
                    // row when all are empty; UNION folds the duplicate 1s into one.
                    return db.rawQuery("SELECT 1 FROM notes UNION SELECT 1 FROM resources UNION SELECT 1 FROM tags_table UNION SELECT 1 FROM saved_searches UNION SELECT 1 FROM notebooks UNION SELECT 1 FROM remote_notebooks",
                            null);
                case 17001: {
                    String notebookGuid = pathSegments.get(1);
                    // The same existence check for one linked notebook, with the guid bound once
                    // per placeholder.
                    return db.rawQuery("SELECT 1 FROM linked_notes WHERE notebook_guid=? UNION SELECT 1 FROM linked_resources WHERE linked_notebook_guid=? UNION SELECT 1 FROM linked_tags_table WHERE linked_notebook_guid=?",
                            new String[]{notebookGuid, notebookGuid, notebookGuid});
                }
                case 17002: {
                    String businessId = String.valueOf(user.getBusinessId());
                    // The arguments bind, in order, the business id for linked notes, the business
                    // id for linked resources, the id_type value 1 and the business id again as
                    // the tag's linked_notebook_guid.
                    return db.rawQuery("SELECT 1 FROM linked_notes JOIN remote_notebooks ON linked_notes.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?"
                                    + " UNION "
                                    + "SELECT 1 FROM linked_resources JOIN remote_notebooks ON linked_resources.linked_notebook_guid=remote_notebooks.guid WHERE remote_notebooks.business_id=?"
                                    + " UNION "
                                    + "SELECT 1 FROM linked_tags_table WHERE id_type=? AND linked_notebook_guid=?",
                            new String[]{businessId, businessId, String.valueOf(1), businessId});
                }
                case 18000:
                    qb.setTables("usn_state");
                    break;
                case 18001:
                    qb.setTables("sync_errors");
                    break;
                case 19000:
                    qb.setTables("search_index");
                    break;
                case 21001:
                    qb.setTables("shortcuts");
                    break;
                case 21002:
                    qb.setTables("shortcuts_log");
                    break;
                case 21003:
                    // Lists notebooks with sync_mode=0 that some shortcut points to, directly,
                    // through its linked notebook guid, or through their stack.
                    return db.rawQuery("SELECT notebook_guid,sync_mode FROM remote_notebooks WHERE (notebook_guid IN (SELECT identifier FROM shortcuts WHERE shortcut_type='Notebook') OR notebook_guid IN (SELECT distinct(linked_notebook_guid) FROM shortcuts) OR stack IN (SELECT identifier FROM shortcuts WHERE shortcut_type='"
                            + ItemType.STACK.getValue() + "')) AND sync_mode=0", null);
                case 21004: {
                    ItemType noteType = ItemType.NOTE;
                    ItemType notebookType = ItemType.NOTEBOOK;
                    ItemType stackType = ItemType.STACK;
                    ItemType tagType = ItemType.TAG;
                    ItemType savedSearchType = ItemType.SAVED_SEARCH;
                    // personal shortcuts
                    StringBuilder sb = new StringBuilder("SELECT shortcut_order,shortcut_type, shortcuts.identifier, notebooks.guid, CASE WHEN (shortcut_type='");
                    sb.append(noteType.getValue());
                    sb.append("') THEN notes.title WHEN (shortcut_type='");
                    sb.append(notebookType.getValue());
                    sb.append("' OR shortcut_type='");
                    sb.append(stackType.getValue());
                    sb.append("') THEN notebooks.name WHEN shortcut_type='");
                    sb.append(tagType.getValue());
                    sb.append("' THEN tags_table.name WHEN shortcut_type='");
                    sb.append(savedSearchType.getValue());
                    sb.append("' THEN saved_searches.name ELSE shortcuts.shortcut_type END AS shortcut_title, -1, -1, CASE WHEN (shortcut_type='");
                    sb.append(savedSearchType.getValue());
                    sb.append("') THEN ");
                    // Saved-search shortcuts carry the account's business id when it is a business
                    // account, and -1 otherwise.
                    sb.append(String.valueOf(this.account.isBusinessAccount() ? this.account.getAccountInfo().getBusinessId() : -1));
                    sb.append(" ELSE -1 END AS business_id, 0, null, null, saved_searches.query, CASE WHEN (shortcut_type='");
                    sb.append(noteType.getValue());
                    sb.append("') THEN notes.usn WHEN (shortcut_type='");
                    sb.append(notebookType.getValue());
                    sb.append("' OR shortcut_type='");
                    sb.append(stackType.getValue());
                    sb.append("') THEN notebooks.usn WHEN shortcut_type='");
                    sb.append(tagType.getValue());
                    sb.append("' THEN tags_table.usn WHEN shortcut_type='");
                    sb.append(savedSearchType.getValue());
                    sb.append("' THEN saved_searches.usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='");
                    sb.append(noteType.getValue());
                    sb.append("') THEN notes.note_restrictions ELSE 0 END AS permissions, notes.source FROM shortcuts LEFT JOIN notes ON (shortcuts.shortcut_type='");
                    sb.append(noteType.getValue());
                    sb.append("' AND shortcuts.identifier=notes.guid) LEFT JOIN notebooks ON ((notebooks.deleted= 0 AND shortcuts.shortcut_type='");
                    sb.append(notebookType.getValue());
                    sb.append("' AND shortcuts.identifier=notebooks.guid) OR (notebooks.deleted= 0 AND shortcuts.shortcut_type='");
                    sb.append(stackType.getValue());
                    sb.append("' AND shortcuts.identifier=notebooks.stack)) LEFT JOIN tags_table ON (shortcuts.shortcut_type='");
                    sb.append(tagType.getValue());
                    sb.append("' AND shortcuts.identifier=tags_table.guid) LEFT JOIN saved_searches ON (shortcuts.shortcut_type='");
                    sb.append(savedSearchType.getValue());
                    // Personal rows need a null linked_notebook_guid and a title. The title CASE
                    // falls back to the shortcut type, so it is null only when the matching join
                    // found no row.
                    sb.append("' AND shortcuts.identifier=saved_searches.guid) WHERE shortcuts.linked_notebook_guid IS NULL AND shortcut_title IS NOT NULL");
                    // linked shortcuts
                    sb.append(" UNION SELECT shortcut_order,shortcut_type, shortcuts.identifier, remote_notebooks.guid, CASE WHEN (shortcut_type='");
                    sb.append(noteType.getValue());
                    sb.append("') THEN linked_notes.title WHEN (shortcut_type='");
                    sb.append(notebookType.getValue());
                    sb.append("' OR shortcut_type='");
                    sb.append(stackType.getValue());
                    sb.append("') THEN remote_notebooks.share_name WHEN shortcut_type='");
                    sb.append(tagType.getValue());
                    sb.append("' THEN linked_tags_table.name ELSE shortcuts.shortcut_type END AS shortcut_title, remote_notebooks.sync_mode,");
                    sb.append(NotebookQueries.permissionsFor("remote_notebooks"));
                    sb.append(" AS permissions,CASE WHEN (shortcut_type='");
                    sb.append(tagType.getValue());
                    sb.append("') THEN linked_tags_table.linked_notebook_guid ELSE remote_notebooks.business_id END AS business_id , 1, remote_notebooks.share_name, remote_notebooks.notebook_guid, null, CASE WHEN (shortcut_type='");
                    sb.append(noteType.getValue());
                    sb.append("') THEN linked_notes.usn WHEN (shortcut_type='");
                    sb.append(notebookType.getValue());
                    sb.append("' OR shortcut_type='");
                    sb.append(stackType.getValue());
                    sb.append("') THEN remote_notebooks.linked_update_count WHEN shortcut_type='");
                    sb.append(tagType.getValue());
                    sb.append("' THEN linked_tags_table.usn ELSE -1 END AS usn, CASE WHEN (shortcut_type='");
                    sb.append(noteType.getValue());
                    sb.append("') THEN linked_notes.note_restrictions ELSE 0 END AS permissions, linked_notes.source FROM shortcuts LEFT JOIN linked_notes ON (shortcuts.shortcut_type='");
                    sb.append(noteType.getValue());
                    sb.append("' AND shortcuts.identifier=linked_notes.guid) LEFT JOIN remote_notebooks ON ((shortcuts.shortcut_type='");
                    sb.append(notebookType.getValue());
                    sb.append("' AND shortcuts.identifier=remote_notebooks.notebook_guid) OR (shortcuts.shortcut_type='");
                    sb.append(stackType.getValue());
                    sb.append("' AND shortcuts.identifier = remote_notebooks.stack) OR (shortcuts.shortcut_type='");
                    sb.append(noteType.getValue());
                    // Each shortcut kind joins remote_notebooks through its own link, and the
                    // grouped linked_tags_table subquery gives one row per tag guid.
                    sb.append("' AND linked_notes.linked_notebook_guid = remote_notebooks.guid) OR (shortcuts.linked_notebook_guid = remote_notebooks.notebook_guid))  LEFT JOIN (SELECT * FROM linked_tags_table GROUP BY linked_tags_table.guid HAVING COUNT(*) >=1) linked_tags_table ON shortcuts.identifier = linked_tags_table.guid WHERE shortcut_title IS NOT NULL AND shortcuts.shortcut_type not in ('");
                    sb.append(savedSearchType.getValue());
                    sb.append("','");
                    sb.append(ItemType.TRASH.getValue());
                    sb.append("','");
                    sb.append(ItemType.BUSINESS_TRASH.getValue());
                    // Saved searches and both trash kinds are left out of the linked half, since
                    // the personal half covers saved searches.
                    sb.append("')");
                    return db.rawQuery(sb.toString(), null);
                }
                case 21007:
                    // Pairs each shortcut with a remote notebook guid when it names a notebook by
                    // its notebook guid; every other shortcut keeps a NULL there.
                    return db.rawQuery("SELECT shortcuts.shortcut_type,shortcuts.identifier,remote_notebooks.guid FROM shortcuts LEFT JOIN remote_notebooks ON (shortcuts.shortcut_type='Notebook' AND shortcuts.identifier=remote_notebooks.notebook_guid)",
                            null);
                case 21008:
                    return db.rawQuery("SELECT COUNT(1) as \"count\" FROM shortcuts", null);
                case 22000:
                    qb.setTables("message_threads");
                    // Without a thread id segment, all threads are listed.
                    if (pathSegments.size() > 1) {
                        qb.appendWhere("message_threads.message_thread_id=" + sqlLiteral(pathSegments.get(1)));
                    }
                    // This fixed column replaces any caller sort order.
                    orderBy = "message_thread_id";
                    break;
                case 22001:
                    qb.setTables("messages");
                    break;
                case 22002:
                    qb.appendWhere("message_attachments.message_thread_id=" + sqlLiteral(pathSegments.get(1)));
                    // A message id filter is added only when the Uri has more than three segments;
                    // the message id is segment 3.
                    if (pathSegments.size() > 3) {
                        qb.appendWhere(" and message_attachments.message_id=" + sqlLiteral(pathSegments.get(3)));
                    }
                    qb.setTables("message_attachments");
                    orderBy = "ordering";
                    break;
                case 22003:
                case 22012:
                case 22021: {
                    // The participants SQL binds its own arguments, so any caller projection,
                    // selection, arguments or sort order is refused.
                    if (projection != null && projection.length != 0) {
                        throw new IllegalArgumentException("Don't specify projection");
                    }
                    if (selection != null) {
                        throw new IllegalArgumentException("Don't specify selection");
                    }
                    if (selectionArgs != null && selectionArgs.length != 0) {
                        throw new IllegalArgumentException("Don't selectionArgs");
                    }
                    if (sortOrder != null) {
                        throw new IllegalArgumentException("Don't sortOrder");
                    }
                    String threadId = pathSegments.get(1);
                    // The user id is segment 3, and it is read only when the Uri has exactly four
                    // segments.
                    String userId = pathSegments.size() == 4 ? pathSegments.get(3) : null;
                    String sql = this.account.getMessageHelper().buildParticipantsQuery(false);
                    if (match == 22021) {
                        // 22021 unions the false and true forms of the participants query, so the
                        // thread id has to be bound once for each.
                        sql = sql + " UNION ALL " + this.account.getMessageHelper().buildParticipantsQuery(true);
                    }
                    String[] args;
                    if (userId != null) {
                        sql = sql + " and identities.user_id=?";
                        // The user filter is appended after the whole SQL string, so its argument
                        // comes last: 22021 with a user binds [thread, thread, user].
                        args = match == 22021 ? new String[]{threadId, threadId, userId} : new String[]{threadId, userId};
                    } else {
                        args = match == 22021 ? new String[]{threadId, threadId} : new String[]{threadId};
                    }
                    return db.rawQuery(sql, args);
                }
                case 22005:
                    qb.setTables("identities");
                    if (pathSegments.size() > 1) {
                        qb.appendWhere("identities.identity_id=" + sqlLiteral(pathSegments.get(1)));
                    }
                    orderBy = "name";
                    break;
                case 22006:
                    qb.appendWhere("messages.message_thread_id=" + sqlLiteral(pathSegments.get(1)));
                    qb.setTables("messages");
                    orderBy = "message_id";
                    break;
                case 22007:
                    qb.setTables("outbound_messages");
                    // sent_at applies only when the caller gives no sort order.
                    if (sortOrder == null) {
                        orderBy = "sent_at";
                    }
                    break;
                case 22008:
                    qb.setTables("outbound_message_attachments");
                    qb.appendWhere("outbound_message_attachments.outbound_message_id=" + sqlLiteral(pathSegments.get(1)));
                    orderBy = "ordering";
                    break;
                case 22009:
                    qb.setTables("outbound_thread_contacts");
                    qb.appendWhere("outbound_thread_contacts.outbound_thread_id=" + sqlLiteral(pathSegments.get(1)));
                    break;
                case 22011:
                    // The thread id is path segment 1 and the message id segment 3.
                    qb.appendWhere("messages.message_thread_id=" + sqlLiteral(pathSegments.get(1)) + " and messages.message_id="
                            + sqlLiteral(pathSegments.get(3)));
                    qb.setTables("messages");
                    orderBy = "message_id";
                    break;
                case 22013:
                    qb.appendWhere("outbound_messages.outbound_message_thread_id=" + sqlLiteral(pathSegments.get(1)));
                    qb.setTables("outbound_messages");
                    orderBy = "id";
                    break;
                case 22014:
                    qb.setTables("outbound_message_threads");
                    break;
                case 22016:
                    qb.setTables("user_profile");
                    break;
                case 22017:
                    qb.setTables("shared_notes");
                    break;
                case 22018:
                    qb.appendWhere("message_thread_changes.message_thread_id=" + sqlLiteral(pathSegments.get(1)));
                    qb.setTables("message_thread_changes LEFT JOIN identities ON message_thread_changes.identity_id=identities.identity_id");
                    orderBy = "id";
                    break;
                case 22019:
                    qb.setTables("message_thread_changes");
                    break;
                case 22020:
                    qb.setTables("outbound_message_thread_changes");
                    break;
                case 220010:
                    qb.setTables("outbound_messages");
                    qb.appendWhere("outbound_messages.id=" + sqlLiteral(pathSegments.get(1)));
                    break;
                case 23000:
                    qb.setTables("task");
                    break;
                case 23001:
                    qb.setTables("task_note");
                    break;
                case 23003:
                    qb.setTables("task_rule");
                    break;
                case 23004:
                    qb.setTables("event_attendee_table");
                    break;
                case 23005:
                    qb.setTables("event_schedule_table");
                    break;
                case 23006:
                    qb.setTables("event_relation_attendee_table");
                    break;
                case 23007:
                    qb.setTables("festival_table");
                    break;
                case 24000:
                    qb.setTables("co_space");
                    break;
                case 24001:
                    qb.setTables("co_space_notebook");
                    break;
                case 24002:
                    qb.setTables("co_space_note");
                    break;
                case 24003:
                    qb.setTables("co_space_member");
                    break;
                case 27000:
                    qb.setTables("ralverix_data");
                    break;
                case 27001:
                    qb.setTables("ralverix_notebook");
                    break;
                case 27002:
                    qb.setTables("ralverix_notebook_page");
                    break;
                case 27003:
                    qb.setTables("ralverix_dots");
                    break;
                case 100000:
                    // The last path segment is lower-cased before the global suggestion lookup.
                    return syncState.queryGlobalSuggestions(uri.getLastPathSegment().toLowerCase(), db);
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // A null projection skips mapping, and buildQuery then selects every column of the
            // tables set in the switch.
            if (projection != null) {
                if (userProjectionMap) {
                    // Rewrites note column names and replaces the builder's tables with the
                    // notebook, workspace or snippet joins the projection needs; the table set in
                    // the switch is the base it starts from.
                    projectionMap = NoteQueryHelper.buildNoteProjection(qb, projection, isLinkedNote).projection;
                } else if (userNotebookProjectionMap) {
                    // Notebook codes get their columns qualified and, for a linked permissions
                    // column, the workspace join.
                    projectionMap = NoteQueryHelper.buildNotebookProjection(qb, projection, isLinkedNote);
                }
            }

            // buildQuery puts the where fragments in parentheses and ANDs them with the caller
            // selection; groupBy comes from the Uri parameter and limit from the limit parameter.
            String query = qb.buildQuery(projectionMap, selection, groupBy, null, orderBy, limit);
            // OFFSET is added as text after the LIMIT clause that buildQuery wrote.
            query = (offset != null) ? (query + " OFFSET " + offset) : query;
            // The where fragments from the switch carry their values inline through sqlLiteral, so
            // selectionArgs bind only the placeholders in the caller's selection.
            return db.rawQuery(query, selectionArgs);
        }
    }

    /**
     * Maps public note column names to table columns, collects which joins those columns need, and
     * sets the builder's tables when a builder is given. Returns both the rewritten projection and
     * the table string.
     */
    public static QueryProjection buildNoteProjection(SQLiteQueryBuilder qb, String[] proj, boolean isLinkedNote) {
        boolean joinNotebook = false;
        boolean joinWorkSpace = false;
        boolean joinSnippetsTable = false;

        // A null projection gives an empty array, and the returned table string is then the bare
        // note table.
        String[] projection = new String[proj != null ? proj.length : 0];

        String tableName = isLinkedNote ? "linked_notes" : "notes";

        for (int i = 0; i < projection.length; i++) {
            // Snippet-derived columns switch on the snippets_table join, which is added after the
            // notebook join.
            if (proj[i].equals("resource_count")) {
                projection[i] = "res_count";
                joinSnippetsTable = true;
            } else if (proj[i].equals("thumbnail_mime")) {
                projection[i] = "mime_type";
                joinSnippetsTable = true;
            } else if (proj[i].equals("snippet")) {
                projection[i] = "snippet";
                joinSnippetsTable = true;
            } else if (proj[i].equals("has_multiple_mime_types")) {
                projection[i] = "has_multiple_mime_types";
                joinSnippetsTable = true;
            } else if (proj[i].equals("res_guid")) {
                projection[i] = "res_guid";
                joinSnippetsTable = true;
            } else if (proj[i].equals("bit_mask")) {
                projection[i] = "bit_mask";
                joinSnippetsTable = true;
            } else if (proj[i].equals("note_mime_types")) {
                projection[i] = "note_mime_types";
                joinSnippetsTable = true;
            } else if (proj[i].equals("thumbnail_usn")) {
                projection[i] = "snippets_table.usn";
            } else if (proj[i].equals("notebook_name") && !isLinkedNote) {
                projection[i] = "notebooks.name AS notebook_name";
                joinNotebook = true;
            } else if (proj[i].equals("notebook_str_grp") && !isLinkedNote) {
                projection[i] = "notebooks.name_string_group AS notebook_str_grp";
                joinNotebook = true;
            } else if (proj[i].equals("linked_notebook_guid") && !isLinkedNote) {
                // Personal notes get a NULL linked_notebook_guid, so personal and linked results
                // share that column name.
                projection[i] = " null as linked_notebook_guid";
            } else if (proj[i].equals("notebook_name") && isLinkedNote) {
                projection[i] = "remote_notebooks.share_name AS notebook_name";
                joinNotebook = true;
            } else if (proj[i].equals("notebook_str_grp") && isLinkedNote) {
                projection[i] = "remote_notebooks.name_string_group AS notebook_str_grp";
                joinNotebook = true;
            } else if (proj[i].equals("permissions") && isLinkedNote) {
                // The notebook's permission bits are ANDed with its workspace restrictions. IFNULL
                // to -1, all bits set, leaves them unchanged for notebooks outside any workspace:
                // permissions 6 and restrictions 4 give 4, and with no workspace 6 stays 6.
                projection[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                joinNotebook = true;
                joinWorkSpace = true;
            } else if (!proj[i].contains(".") && !proj[i].contains(" ")) {
                projection[i] = tableName + "." + proj[i];
            } else {
                projection[i] = proj[i];
            }
        }

        String tables = tableName;
        if (joinNotebook) {
            if (isLinkedNote) {
                // Left joins keep notes whose notebook row is missing, with NULL notebook columns.
                tables = tableName + " left join remote_notebooks on " + tableName + ".linked_notebook_guid=remote_notebooks.guid";
                if (joinWorkSpace) {
                    // The ct subquery exposes each notebook's workspace restrictions under a
                    // renamed guid column; the join is added only for the linked permissions
                    // column.
                    tables = tables + " left join (select notebook_restrictions,notebook_guid AS notebook_restrictions_notebook_guid from workspaces_to_notebook left join workspaces on workspaces.guid=workspaces_to_notebook.workspace_guid) ct on "
                            + tableName + ".notebook_guid=ct.notebook_restrictions_notebook_guid";
                }

            } else {
                tables = tableName + " left join notebooks on " + tableName + ".notebook_guid=notebooks.guid";
            }
        }
        if (joinSnippetsTable) {
            tables = tables + " left join snippets_table on snippets_table.note_guid=" + tableName + ".guid";
        }

        // With a null builder the method only computes the projection and the table string; the
        // union query passes a builder for each half.
        if (qb != null) {
            qb.setTables(tables);
        }

        QueryProjection result = new QueryProjection();
        result.tables = tables;
        result.projection = projection;

        return result;
    }

    /**
     * Carries the rewritten projection and the FROM clause built for it; the query code reads only
     * the projection.
     */
    public static class QueryProjection {

        public String[] projection;
        public String tables;

    }

    /**
     * Qualifies notebook column names and adds the workspace join for a linked permissions column.
     * proj and qb are both dereferenced, so neither may be null.
     */
    public static String[] buildNotebookProjection(SQLiteQueryBuilder qb, String[] proj, boolean isLinkedNote) {
        boolean joinWorkSpace = false;


        String[] projection = new String[proj.length];

        String tableName = "";

        if (isLinkedNote)
            tableName = "remote_notebooks";
        else
            tableName = "notebooks";

        for (int i = 0; i < projection.length; i++) {
            // Only linked notebooks get the permissions expression; personal notebooks qualify
            // permissions like any other bare name.
            if (proj[i].equals("permissions") && isLinkedNote) {
                projection[i] = "(remote_notebooks.permissions & IFNULL(ct.notebook_restrictions,-1)) AS permissions";
                joinWorkSpace = true;
            } else if (!proj[i].contains(".") && !proj[i].contains(" ") && !proj[i].contains("*")) {
                projection[i] = tableName + "." + proj[i];
            } else {
                projection[i] = proj[i];
            }
        }

        String tables = tableName;
        if (isLinkedNote && joinWorkSpace) {
            tables = tableName + " left join (select notebook_restrictions,notebook_guid AS notebook_restrictions_notebook_guid from workspaces_to_notebook left join workspaces on workspaces.guid=workspaces_to_notebook.workspace_guid) ct on "
                    + tableName + ".notebook_guid=ct.notebook_restrictions_notebook_guid";
        }

        // The builder's tables are always replaced, by the bare notebook table or by the table
        // plus the workspace join.
        qb.setTables(tables);

        return projection;
    }
}
