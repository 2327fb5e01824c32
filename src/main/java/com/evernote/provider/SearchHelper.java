/*
 * Runs note searches and builds search-suggestion cursors against the local SQLite database for
 * one account. It combines offline-index filters with paged network searches whose hits are cached
 * in the search_definitions and search_results tables. A search first looks for a cached
 * definition row whose usn is still current. On a miss it pages through network results 200 at a
 * time, inserts one definition row and one search_results row per note guid, then queries notes or
 * linked_notes restricted to those guids. Personal, business and linked-notebook results come back
 * as separate cursors merged with MergeCursor. Suggestions are UNIONs of typed SELECTs whose bound
 * values must sit in SearchQuery.args in placeholder order, and online type-ahead suggestions are
 * fetched on background threads and announced by broadcast.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ext.BroadcastKt;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.SyncService;
import com.evernote.client.UsnStore;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.LinkedNotebookCursorHelper;
import com.evernote.ui.helper.BoardType;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.AccountUtils;
import com.evernote.util.DiagnosticReport;
import com.evernote.util.FeatureGate;
import com.evernote.util.LikeEscaper;
import com.evernote.util.SearchUtils;
import com.evernote.util.StringUtils;

import com.obnevio.paywall.dialog.AiPayWallHelper;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.operators.flowable.FlowableToListSingle;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.internal.operators.maybe.MaybeToSingle;
import io.reactivex.internal.operators.single.SingleFlatMapMaybe;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.plugins.RxJavaPlugins;

import logging2.Logger2;

import app.image.Note;
import app.model2.SearchResult;
import notestore.SearchSuggestions;
import notestore.TypeAheadSuggestion;

import app.types.NotebookPrivilegeLevel;

import query.Converter;
import query.QueryBuilder;

import scheduler.DatabaseSchedulers;
import scheduler.RxTimeouts;

import app.search.SearchType;

import app.image.LockState;
import types.SearchOrder;
import app.image.ServiceLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Abstract entry point whose protected methods are the search and suggestion operations; callers
 * get an instance from forAccount, which picks either the database-backed implementation or the
 * shared no-op helper.
 */
public abstract class SearchHelper {

    protected static final Logger2 LOG = Logger2.forClass(SearchHelper.class);

    /**
     * Shared stand-by helper for inactive accounts. Every override only logs a warning and returns
     * null, except searchInLinkedNotebook2, which returns an empty Maybe. Code that can reach an
     * inactive account must therefore treat a null cursor as "no results".
     */
    private static final SearchHelper NO_OP_HELPER = new SearchHelper() {

        @Override
        protected Cursor queryContextSearchBusinessNotebook2(String notebookGuid, String searchString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextSearchBusinessTag2(String tag, String searchString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryContextSearchTag2(String tag, String searchString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean isBusiness) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String where, @Nullable String[] args) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestions2(String queryString, String notebookGuid, String searchGrammarQueryString, boolean isLinked, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsAll(String queryString, String notebookGuid, String searchGrammarQueryString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsBusiness2(String queryString, String notebookGuid, String searchGrammarQueryString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor queryGlobalSuggestions(String searchText, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsLinked2(String queryString, String notebookGuid, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor searchPersonalAndLinked(Context context, String queryString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit, SQLiteDatabase db, String groupBy, String sortCriteria, boolean isDeepSearch, boolean isFilterPrivateLock) {
            // The flag values are logged so a call on the no-op helper can still be traced to the
            // kind of search that was requested.
            LOG.warn("Called on no-op search helper isDeepSearch=" + isDeepSearch + " isFilterPrivateLock=" + isFilterPrivateLock, null);
            return null;
        }

        @Override
        protected Cursor searchAll2(Context context, String queryString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, SQLiteDatabase db, String offset) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Cursor searchInBusiness2(Context context, String queryString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return null;
        }

        @Override
        protected Maybe<Cursor> searchInLinkedNotebook2(Context context, String queryString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper", null);
            return Maybe.empty();
        }
    };

    /**
     * Builds a new SearchHelperImpl on every call for an active account. Per-instance state such
     * as lastSearch and the suggestion in-progress fields therefore only guards calls made through
     * the same instance; two helpers created by separate forAccount calls do not see each other's
     * searches.
     */
    public static SearchHelper forAccount(@NonNull Account2 account) {
        return account.isActive() ? new SearchHelperImpl(account.getAccountInfo()) : NO_OP_HELPER;
    }

    protected abstract Cursor queryContextSearchBusinessTag2(String tag, String searchString, SQLiteDatabase db);

    protected abstract Cursor queryContextSearchBusinessNotebook2(String notebookGuid, String searchString, SQLiteDatabase db);

    protected abstract Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase db);

    protected abstract Cursor queryContextSearchTag2(String tag, String searchString, SQLiteDatabase db);

    protected abstract Cursor querySavedSearches(@NonNull SQLiteDatabase db);

    protected abstract Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean isBusiness);

    protected abstract Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String where, @Nullable String[] args);

    protected abstract Cursor querySearchSuggestions2(String queryString, String notebookGuid, String searchGrammarQueryString, boolean isLinked, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsAll(String queryString, String notebookGuid, String searchGrammarQueryString, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsBusiness2(String queryString, String notebookGuid, String searchGrammarQueryString, SQLiteDatabase db);

    protected abstract Cursor queryGlobalSuggestions(String searchText, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsLinked2(String queryString, String notebookGuid, SQLiteDatabase db);

    /**
     * In the implementation this blocks until the personal search and any linked-notebook searches
     * finish. It returns null when neither yields a cursor, the single cursor when only one does,
     * and a MergeCursor of both otherwise.
     */
    protected abstract Cursor searchPersonalAndLinked(Context context, String queryString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit, SQLiteDatabase db, String groupBy, String sortCriteria, boolean isDeepSearch, boolean isFilterPrivateLock);

    protected abstract Cursor searchAll2(Context context, String queryString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy,
                                         String limit, SQLiteDatabase db, String offset);

    protected abstract Cursor searchInBusiness2(Context context, String queryString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy,
                                                String limit, String offset, SQLiteDatabase db);

    /**
     * Returning a Maybe rather than a Cursor lets searchInLinked2 run several of these at once,
     * put a timeout on each and drop notebooks that produce nothing.
     */
    protected abstract Maybe<Cursor> searchInLinkedNotebook2(Context context, String queryString, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                                                             String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db);

    /**
     * Mutable holder passed along the linked-notebook search pipeline. It carries the cached
     * definition's id and usn, the linked notebook's current usn, and whether the cache has to be
     * refreshed online.
     */
    static final class SearchDefinitionRow {

        /**
         * Maps one search_definitions row that was queried for _id and usn. isDirty and
         * notebookUsn start as false and 0; the zip step in searchInLinkedNotebook2 fills them in
         * after the notebook's usn has been read.
         */
        static final Converter<SearchDefinitionRow> ROW_MAPPER = new Converter<SearchDefinitionRow>() {
            @Nullable
            @Override
            public SearchDefinitionRow convert(@NonNull Cursor cursor) {
                return new SearchDefinitionRow(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("usn")),
                        false,
                        0
                );
            }
        };

        /**
         * Default emitted by first() when no cached definition matches. Its searchId of -1 is the
         * "nothing cached" marker, which makes the zip step mark the row dirty, and makes the
         * cursor step return an empty Maybe if no online task replaces it.
         */
        static final SearchDefinitionRow EMPTY_ROW = new SearchDefinitionRow(-1L, -1, false, -1);

        /**
         * Row id in search_definitions, or -1 when no cached definition exists.
         */
        long searchId;
        /**
         * Usn stored with the cached definition. It is compared with notebookUsn: a notebook usn
         * above it means the cached results are stale.
         */
        int cachedUsn;
        /**
         * True when the cached results must be replaced by an online search, either because none
         * exist, because they are stale, or because the test preference forces a skip.
         */
        boolean isDirty;
        /**
         * Current usn of the linked notebook, read from remote_notebooks by the zip step.
         */
        int notebookUsn;

        SearchDefinitionRow(long searchId, int cachedUsn, boolean isDirty, int notebookUsn) {
            this.searchId = searchId;
            this.cachedUsn = cachedUsn;
            this.isDirty = isDirty;
            this.notebookUsn = notebookUsn;
        }
    }

    /**
     * Database-backed implementation bound to one account. searchPersonal2 and searchInBusiness2
     * hold OfflineSearchIndex.LOCK for their whole run. The online-search and suggestion fields
     * below are per-instance guards against running the same request twice at once.
     */
    static final class SearchHelperImpl extends SearchHelper {

        final Account2 account;

        private final Context context;

        private final AccountInfo2 session;

        /**
         * Business flag of the suggestion fetch now running. Together with lastSuggestionSearch it
         * identifies that fetch. Both are written only through setSuggestionState and read inside
         * synchronized blocks, so a reader sees a consistent pair.
         */
        private boolean suggestionBusiness = false;

        /**
         * Reset to false at the start of each searchInLinked2 call and read in its final filter to
         * decide whether to send SEARCH_RESULT_RECEIVED. It is volatile because the Rx pipeline
         * reads it on scheduler threads rather than the calling thread.
         */
        volatile boolean linkedResultsFound = false;

        /**
         * Tokenised string of the online search now running, or null. A second call with the same
         * string returns -1 at once instead of searching again. Each online search clears it in a
         * finally block, so a failed search does not block later retries.
         */
        private String lastSearch;

        /**
         * Search text of the suggestion fetch in progress, or null when none is running.
         */
        private String lastSuggestionSearch;

        /**
         * The context comes from the application rather than from a caller. The background
         * suggestion threads started by the query methods therefore keep no Activity alive.
         */
        SearchHelperImpl(AccountInfo2 accountInfo) {
            this.account = accountInfo.getAccount();
            this.session = accountInfo;
            this.context = Evernote.getAppContext();
        }

        /**
         * Appends a UNION of personal-account suggestion sources to searchQuery.sql and their
         * bound values to searchQuery.args. The literal type column ranks rows: 0 type-ahead, 1
         * recent history, 2 tag, 3 personal notebook, 4 saved search, 5 linked notebook, 6 note
         * title. With type-ahead enabled there are eight placeholders, and seven without it. Every
         * args.add must keep the order in which the placeholders appear in the final joined SQL.
         */
        private SearchQuery appendTypeAheadQuery(String queryString, SearchQuery searchQuery, boolean orderSuggestions) {
            // The text is escaped with LikeEscaper before any pattern is built. The same escaped
            // value feeds every LIKE pattern and the exact grammar comparison of the type-ahead
            // branch.
            queryString = LikeEscaper.escape(queryString);

            String typeAheadQuery;
            if (AccountUtils.features().canUseFeature(Evernote.getAppContext(), FeatureGate.FeatureType.TYPE_AHEAD_SEARCH, account)) {
                // Type-ahead rows are online suggestions that fetchOnlineSuggestions cached under
                // the type-ahead SearchType, with grammar equal to the typed text. The suggestion
                // text itself is stored in search_results.guid, which is why guid is selected as
                // both name and query.
                typeAheadQuery = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchType.TYPE_AHEAD.getValue() + " AND grammar = ? AND is_business = 0";
                searchQuery.args.add(queryString);
            } else {
                typeAheadQuery = null;
            }

            // For the input meet, wildcardSuffix is meet% (a prefix match, bound to search
            // history) and wildcardPrefixSuffix is %meet% (a substring match, bound to every other
            // LIKE).
            String wildcardSuffix = queryString + "%";
            String wildcardPrefixSuffix = "%" + queryString + "%";

            // These two values bind the history and tag LIKEs, the second and third placeholders
            // of the joined query once the type-ahead value is counted.
            searchQuery.args.add(wildcardSuffix);
            searchQuery.args.add(wildcardPrefixSuffix);

            // Only notebooks that are not deleted, are not cooperation spaces and are not in the
            // LOCKED state are suggested.
            String notebookQueryPersonal = "SELECT 3 AS type, name AS name, guid AS query, 0 AS is_business FROM notebooks WHERE name LIKE ?  AND deleted = 0  AND is_cooperation_space=0 AND locked!="
                    + LockState.LOCKED.getValue();
            // Binds the personal-notebook LIKE, the fourth placeholder in the joined query.
            searchQuery.args.add(wildcardPrefixSuffix);

            // Linked notebooks are limited to sync modes 1 and 2 and to those passing
            // businessFilterClause, which is parenthesised because it is an OR chain.
            String notebookQueryLinked = "SELECT 5 AS type, share_name AS name, guid AS query, 0 AS is_business FROM remote_notebooks WHERE share_name LIKE ? AND sync_mode IN (1,2) AND ("
                    + businessFilterClause() + ")";
            // Binds the linked-notebook LIKE. The following add binds the saved_searches LIKE,
            // which sits between the two notebook branches and the two note branches in the join
            // below, not next to this SELECT.
            searchQuery.args.add(wildcardPrefixSuffix);
            searchQuery.args.add(wildcardPrefixSuffix);

            // Personal notes must be active and pass the per-user filter, which is formatted with
            // the current account's user id. They must also lie in a notebook that is not in the
            // LOCKED state.
            String noteQueryPersonal = "SELECT 6 AS type, title AS name, guid AS query, 0 AS is_business FROM notes WHERE title LIKE ? AND is_active = 1  AND "
                    + String.format(NoteQueryHelper.velvitraNotesForUserFilter, Integer.valueOf(AccountUtils.accountManager().getAccount().getUserId()))
                    + " AND notes.notebook_guid IN (SELECT guid FROM notebooks WHERE locked !='" + LockState.LOCKED.getValue() + "' )";
            // Binds the personal note-title LIKE, the seventh placeholder.
            searchQuery.args.add(wildcardPrefixSuffix);

            // Linked notes are joined to remote_notebooks through linked_notebook_guid so that the
            // same business filter applies to notes as to their notebooks.
            String noteQueryLinked = "SELECT 6 AS type, title AS name, linked_notes.guid AS query, 0 AS is_business FROM linked_notes, remote_notebooks WHERE linked_notes.title LIKE ?  AND linked_notes.is_active = 1  AND linked_notes.linked_notebook_guid = remote_notebooks.guid AND ("
                    + businessFilterClause() + ")";
            // Binds the linked note-title LIKE, the last placeholder.
            searchQuery.args.add(wildcardPrefixSuffix);

            // The branches are joined with UNION in the order listed, and that order fixes the
            // placeholder order described above. UNION also drops rows that are identical across
            // branches. Search history is capped at its three most recently updated matches by the
            // inner subquery.
            String query =
                    StringUtils.join(Arrays.asList(
                            typeAheadQuery == null ? "" : typeAheadQuery,
                            "SELECT 1 AS type, query AS name, query AS query, 0 AS is_business FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ",
                            "SELECT 2 AS type, name AS name, guid AS query, 0 AS is_business FROM tags_table WHERE name LIKE ? ",
                            notebookQueryPersonal,
                            notebookQueryLinked,
                            "SELECT 4 AS type, name AS name, query AS query, 0 AS is_business FROM saved_searches WHERE name LIKE ? ",
                            noteQueryPersonal,
                            noteQueryLinked
                    ), " UNION ");

            // querySearchSuggestionsAll passes false here and adds a single ORDER BY after its
            // last fragment, because SQLite allows ORDER BY only at the end of a compound SELECT.
            if (orderSuggestions) {
                query += " ORDER BY type ASC ";
            }

            // Appending rather than replacing lets several fragments be chained into one
            // SearchQuery. The trailing space stops the next fragment or UNION keyword from fusing
            // with this one.
            searchQuery.sql = searchQuery.sql + query + " ";
            return searchQuery;
        }

        /**
         * Blocking paged network search whose results are cached locally. It returns the new
         * search_definitions id, or -1 when the same string is already being searched, when a page
         * comes back null, or when anything throws. Every page call blocks the calling thread.
         * When broadcastResults is set, SEARCH_RESULT_RECEIVED is sent after the last page has
         * been stored.
         */
        final long searchOnlineV2(Context context, String tokenisedSearchStr, String queryString, boolean broadcastResults, SQLiteDatabase db) {
            // For China accounts the condition is the deep-search paywall check; for others it is
            // a service level at or above PREMIUM. When it holds, the whole search goes to
            // searchOnlineV1, which stores every hit with is_deep_search_result 0, so only this
            // method's own path records deep-search flags.
            if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()
                    ? AiPayWallHelper.INSTANCE.shouldShowDeepSearchPayWall()
                    : AccountUtils.accountManager().getAccount().getAccountInfo().getServiceLevel().getValue() >= ServiceLevel.PREMIUM.getValue()) {
                return searchOnlineV1(context, tokenisedSearchStr, queryString, broadcastResults, db);
            }

            if (!Evernote.isOfflineMode()) {
                LOG.debug("getOnlineSearchResultV2()::tokenisedSearchStr=" + tokenisedSearchStr, null);
            } else {
                LOG.debug("getOnlineSearchResultV2()::", null);
            }

            // Same-string requests are not queued: the second caller logs, skips the search and
            // falls through to return -1 without waiting for the first.
            if (tokenisedSearchStr.equals(lastSearch)) {
                LOG.debug("getOnlineSearchResultV2()::already in progress", null);
            } else {
                try {
                    lastSearch = tokenisedSearchStr;
                    // usn is the account's update sequence number taken before the search starts.
                    // searchUsn will hold the highest note usn seen, and is reset to 0 once the
                    // definition row exists. index is the offset of the next page.
                    int usn = UsnStore.getUsn(account), searchUsn = -1, index = 0;
                    long searchId = -1;
                    do {
                        // Asks for up to 200 notes ordered by relevance, starting at offset index,
                        // and blocks until that page arrives.
                        SearchResult searchResult = SearchUtils.networkSearchNotes(account,
                                false,
                                SearchOrder.RELEVANCE.getValue(),
                                index,
                                200,
                                tokenisedSearchStr, null, false).blockingGet();

                        if (searchResult == null) {
                            LOG.info("getOnlineSearchResultV2()::No matches returned", null);
                            // Breaking here returns -1 even if earlier pages were already stored
                            // under a valid searchId.
                            break;
                        }

                        ContentValues values = new ContentValues();
                        // The definition row is written once, on the first page. Later pages only
                        // add search_results rows that point at its id.
                        if (index == 0) {
                            // Only the first page carries the searched words.
                            List<String> searchedWords = searchResult.getSearchedWords();

                            StringBuilder buffer = null;
                            // The searched words are joined with newlines. For the words red and
                            // car the stored value is red, a newline, then car.
                            if (searchedWords != null && searchedWords.size() > 0) {
                                String firstWord = searchedWords.get(0);
                                buffer = new StringBuilder();
                                buffer.append(firstWord);
                                for (int i = 1; i < searchedWords.size(); i++) {
                                    String word = searchedWords.get(i);
                                    buffer.append("\n");
                                    buffer.append(word);
                                }

                                if (!Evernote.isOfflineMode()) {
                                    LOG.info("networkSearchV2()::This was searched=" + buffer.toString(), null);
                                } else {
                                    LOG.info("networkSearchV2()::This was searched:", null);
                                }
                            }
                            LOG.info("networkSearchV2 TotalNotes=" + searchResult.getTotalNotes(), null);

                            values.put("grammar", tokenisedSearchStr);
                            values.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
                            if (buffer != null) {
                                values.put("words", buffer.toString());
                            }

                            // Lookups in searchPersonal2 only accept definitions with usn above 0.
                            // A date-filtered search is stored with usn 0 and is therefore never
                            // served from the cache.
                            if (!SearchUtils.hasDateFilter(tokenisedSearchStr)) {
                                values.put("usn", Integer.valueOf(usn));
                            } else {
                                values.put("usn", Integer.valueOf(0));
                            }
                            // db.insert returns the new row id, or -1 if the insert fails. That
                            // value becomes the search_def_id of every result row and the method's
                            // return value.
                            searchId = db.insert("search_definitions", null, values);
                            // Starting at 0 means any note with a positive usn raises searchUsn,
                            // so the comparison with the account usn below is meaningful.
                            searchUsn = 0;
                        }

                        List<Note> notes = searchResult.getNotes();
                        // A null notes list counts as an empty page. With a total of 450 the
                        // offsets run 0, 200, 400, and after the third page index reaches 450,
                        // which ends the loop.
                        int notesCount = notes == null ? 0 : notes.size();
                        index += notesCount;

                        int totalNotes = searchResult.getTotalNotes();

                        if (notesCount > 0) {
                            try {
                                // Guids of notes the server marked as deep-search matches are
                                // collected into a set, so each stored row can be flagged with one
                                // lookup.
                                List<Note> deepSearchNotes = searchResult.getDeepSearchResultNotes();
                                Set<String> deepSearchGuids = new HashSet<>();

                                if (deepSearchNotes != null && !deepSearchNotes.isEmpty()) {
                                    for (Note n : deepSearchNotes) {
                                        deepSearchGuids.add(n.getGuid());
                                    }
                                }

                                // One transaction per page. If an insert throws,
                                // setTransactionSuccessful is skipped and that page's rows roll
                                // back, but the error is only logged and paging goes on.
                                db.beginTransaction();
                                for (Note note : notes) {
                                    int noteUsn = note.getUpdateSequenceNum();
                                    // Tracks the highest note usn across all pages. Example:
                                    // account usn 1000 and a note at 1005 leaves searchUsn at
                                    // 1005, which triggers the sync below.
                                    if (noteUsn > searchUsn) {
                                        searchUsn = noteUsn;
                                    }

                                    values.clear();
                                    values.put("search_def_id", Long.valueOf(searchId));
                                    values.put("guid", note.getGuid());
                                    values.put("is_deep_search_result", Integer.valueOf(deepSearchGuids.contains(note.getGuid()) ? 1 : 0));
                                    db.insert("search_results", null, values);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception ex) {
                                LOG.error(ex.toString(), ex);
                            } finally {
                                db.endTransaction();
                            }
                        }

                        // An empty page ends the paging too, as index would not move on.
                        if (index >= totalNotes || notesCount == 0) {
                            LOG.info("Retrieved v2 " + totalNotes + " results.::searchId=" + searchId, null);
                            // A result note newer than the local account usn means the local notes
                            // table lags behind the server, so a sync is requested. The search
                            // still returns its id at once.
                            if (searchUsn > usn) {
                                LOG.info("Search has notes that are not up to date.  Starting sync v2 ", null);
                                SyncService.startSync(Evernote.getAppContext(), null, "search notes not upto date(2)," + SearchHelperImpl.class.getName());
                            }
                            if (broadcastResults) {
                                // The intent carries the tokenised string as SEARCH_QUERY and the
                                // raw query as SEARCH_QUERY_STRING.
                                Intent intent = new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED")
                                        .putExtra("SEARCH_QUERY", tokenisedSearchStr)
                                        .putExtra("SEARCH_QUERY_STRING", queryString);
                                BroadcastKt.sendAppBroadcast(context, intent);
                            }
                            return searchId;
                        }
                    } while (true);
                } catch (Exception e) {
                    // Any failure, including from the blocking network call, is logged and leads
                    // to the -1 below.
                    LOG.error("Error searching online v2 ", e);
                } finally {
                    // Cleared on every exit path, so a later call with the same string can search
                    // again.
                    lastSearch = null;
                }
            }
            return -1;
        }

        /**
         * Same fetch-and-store loop as searchOnlineV2, reached when the service-level or paywall
         * condition holds. It differs in returning -1 directly on a duplicate request, a null page
         * or an error, and in marking every stored result with is_deep_search_result 0.
         */
        private long searchOnlineV1(Context context, String tokenisedSearchStr, String queryString, boolean broadcastResults, SQLiteDatabase db) {
            if (!Evernote.isOfflineMode()) {
                LOG.debug("getOnlineSearchResultV1()::tokenisedSearchStr=" + tokenisedSearchStr, null);
            } else {
                LOG.debug("getOnlineSearchResultV1()::", null);
            }

            // Duplicate in-flight requests return -1 at once, so callers receive no id for a
            // search another call is still running.
            if (tokenisedSearchStr.equals(lastSearch)) {
                LOG.debug("getOnlineSearchResult()::already in progress", null);
                return -1;
            } else {
                try {
                    lastSearch = tokenisedSearchStr;
                    int usn = UsnStore.getUsn(account), searchUsn = -1, index = 0;
                    long searchId = -1;

                    do {
                        SearchResult searchResult = SearchUtils.networkSearchNotes(
                                account,
                                false,
                                SearchOrder.RELEVANCE.getValue(),
                                index,
                                200,
                                tokenisedSearchStr, null, false).blockingGet();

                        if (searchResult == null) {
                            LOG.info("getOnlineSearchResultV1()::No matches returned", null);
                            // Returns -1 even when earlier pages were already stored; the finally
                            // block below still clears lastSearch.
                            return -1;
                        }

                        ContentValues values = new ContentValues();
                        if (index == 0) {
                            // Only the first page carries the searched words.
                            List<String> searchedWords = searchResult.getSearchedWords();

                            StringBuilder buffer = null;
                            if (searchedWords != null && searchedWords.size() > 0) {
                                String firstWord = searchedWords.get(0);
                                buffer = new StringBuilder();
                                buffer.append(firstWord);
                                for (int i = 1; i < searchedWords.size(); i++) {
                                    String word = searchedWords.get(i);
                                    buffer.append("\n");
                                    buffer.append(word);
                                }

                                if (!Evernote.isOfflineMode()) {
                                    LOG.info("networkSearchV1()::This was searched=" + buffer.toString(), null);
                                } else {
                                    LOG.info("networkSearchV1()::This was searched:", null);
                                }
                            }
                            LOG.info("v1 TotalNotes=" + searchResult.getTotalNotes(), null);

                            values.put("grammar", tokenisedSearchStr);
                            values.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));
                            if (buffer != null) {
                                values.put("words", buffer.toString());
                            }

                            if (!SearchUtils.hasDateFilter(tokenisedSearchStr)) {
                                values.put("usn", Integer.valueOf(usn));
                            } else {
                                values.put("usn", Integer.valueOf(0));
                            }

                            // The id of the new row, or -1 if the insert fails, becomes the
                            // search_def_id of every following result row.
                            searchId = db.insert("search_definitions", null, values);
                            searchUsn = 0;
                        }

                        List<Note> notes = searchResult.getNotes();
                        int notesCount = notes == null ? 0 : notes.size();
                        index += notesCount;

                        int totalNotes = searchResult.getTotalNotes();

                        if (notes != null && notes.size() > 0) {
                            // The transaction is opened before the try. endTransaction in finally
                            // rolls the page back unless every insert succeeded, and the loop
                            // continues either way.
                            db.beginTransaction();
                            try {
                                for (Note note : notes) {
                                    int noteUsn = note.getUpdateSequenceNum();
                                    // Highest note usn seen, compared with the account usn once
                                    // the last page is stored.
                                    if (noteUsn > searchUsn) {
                                        searchUsn = noteUsn;
                                    }

                                    values.clear();
                                    values.put("search_def_id", Long.valueOf(searchId));
                                    values.put("guid", note.getGuid());
                                    values.put("is_deep_search_result", Integer.valueOf(0));
                                    db.insert("search_results", null, values);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception ex) {
                                LOG.error(ex.toString(), ex);
                            } finally {
                                db.endTransaction();
                            }
                        }

                        // An empty page ends the paging too, as index would not move on.
                        if (index >= totalNotes || notesCount == 0) {
                            LOG.info("v1 Retrieved " + totalNotes + " results.::searchId=" + searchId, null);
                            // Starts a sync when any result note is newer than the local account
                            // usn; the search id is returned regardless.
                            if (searchUsn > usn) {
                                LOG.info("v1 Search has notes that are not up to date.  Starting sync", null);
                                SyncService.startSync(Evernote.getAppContext(), null, "search notes not upto date(2)," + SearchHelperImpl.class.getName());
                            }
                            if (broadcastResults) {
                                Intent intent = new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED")
                                        .putExtra("SEARCH_QUERY", tokenisedSearchStr)
                                        .putExtra("SEARCH_QUERY_STRING", queryString);
                                BroadcastKt.sendAppBroadcast(context, intent);
                            }
                            return searchId;
                        }
                    } while (true);
                } catch (Exception e) {
                    LOG.error("Error searching online v1 ", e);
                    // Errors from any page end the search with -1; rows stored by earlier pages
                    // stay in the tables.
                    return -1;
                } finally {
                    // Released on every exit so later identical searches are not blocked.
                    lastSearch = null;
                }
            }
        }

        /**
         * Fills saveWhere with a WHERE fragment selecting the matching notes and returns the pair
         * (isOfflineSearch, searchId). With offline search disabled it always searches online.
         * Otherwise it uses the local index fragment and goes online only when the index produces
         * nothing. For a local-only answer searchId stays -1.
         */
        private Pair<Boolean, Long> searchWithOfflineFallback(Context context, String tokenisedSearchStr, String queryString,
                                                             StringBuilder saveWhere, SQLiteDatabase db) {
            if (!SearchUtils.isOfflineSearchEnabled()) {
                LOG.debug("getSearchResult(): synchronous online search based on user preference", null);
                long searchId = searchOnlineV2(context, tokenisedSearchStr, queryString, false, db);
                // Even when the online search returns -1, the fragment reads search_def_id='-1'.
                // saveWhere is then non-empty but selects no notes, so the caller queries and gets
                // an empty cursor instead of returning null.
                saveWhere.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchId + "')");
                return Pair.create(Boolean.FALSE, searchId);
            }

            // textQuery turns the tokenised search into an SQL filter built from the local index.
            // A null result leaves saveWhere empty, which sends control to the online branch
            // below.
            String tokenizedSearchResult = OfflineSearchIndex.textQuery(tokenisedSearchStr, session);
            if (tokenizedSearchResult != null) {
                saveWhere.append(tokenizedSearchResult);
            }

            long searchId = -1;
            boolean isOfflineSearch;
            // Checks saveWhere, not the textQuery result, so an empty string from the index also
            // counts as no local filter.
            if (TextUtils.isEmpty(saveWhere.toString())) {
                LOG.debug("getSearchResult(): synchronous online search", null);
                searchId = searchOnlineV2(context, tokenisedSearchStr, queryString, false, db);
                saveWhere.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchId + "')");
                isOfflineSearch = false;
            } else {
                LOG.debug("getSearchResult(): synchronous local search only", null);
                isOfflineSearch = true;
            }

            return Pair.create(isOfflineSearch, searchId);
        }

        /**
         * Searches every linked notebook that passes businessFilterClause and has sync_mode ALL or
         * META, using searchInLinkedNotebook2 for each, and merges the non-empty cursors into one
         * MergeCursor. The Maybe completes empty when no notebook yields a cursor. Nothing runs
         * until it is subscribed.
         */
        private Maybe<Cursor> searchInLinked2(final Context context, final String queryString, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder,
                                              final String groupBy, final String limit, final SQLiteDatabase db) {
            LOG.debug("srch | searchInLinked() called", null);
            linkedResultsFound = false;
            // Start of a shared 30-second budget. Each notebook's search gets only the time left
            // since this moment, and notebooks reached after the budget is spent are skipped.
            final long startTime = System.currentTimeMillis();
            QueryBuilder notebookQuery = ProviderQueries.forTable("remote_notebooks").columns("guid");
            // The business filter is wrapped in parentheses because it is an OR chain that would
            // otherwise bind wrongly with the following AND.
            String where = "(" + businessFilterClause() + ") AND sync_mode IN (" +
                    NotebookPrivilegeLevel.ALL.getValue() + ", " +
                    NotebookPrivilegeLevel.META.getValue() + ")";
            return notebookQuery.where(where)
                    .query(db, Converter.STRING).subscribeOn(DatabaseSchedulers.forDatabase(db))
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object o) throws Exception {
                            String linkGuid = (String) o;
                            // Example: a notebook reached 12,000 ms after startTime gets an 18,000
                            // ms timeout; one reached at 30,000 ms or later becomes an empty
                            // Observable and is not searched.
                            long timeLeft = 30000L - (System.currentTimeMillis() - startTime);
                            // Empty cursors are filtered out. Each search is bounded by its
                            // remaining time, and errors go through onErrorComplete with
                            // LinkedSearchErrorHandler, so a failing notebook can end as an empty
                            // result rather than failing the whole merge.
                            return timeLeft <= 0L ? Observable.empty()
                                    : searchInLinkedNotebook2(context, queryString, projection, selection, selectionArgs, sortOrder, groupBy,
                                    limit, linkGuid, db)
                                    .filter(new NonEmptyCursorPredicate(this))
                                    .compose(RxTimeouts.timeout(timeLeft, TimeUnit.MILLISECONDS, new LinkedNotebookTimeoutHandler(this, linkGuid)))
                                    .onErrorComplete(new LinkedSearchErrorHandler(this, linkGuid)).toObservable();
                        }
                    }, false, 4).toList()
                    .toMaybe().filter(new Predicate() {
                        @Override
                        public boolean test(Object o) throws Exception {
                            List resultCursors = (List) o;
                            // The broadcast sends the raw queryString in both extras, unlike the
                            // online searches, which put the tokenised string in SEARCH_QUERY.
                            if (linkedResultsFound) {
                                Intent intent = new Intent("com.obnevio.action.SEARCH_RESULT_RECEIVED")
                                        .putExtra("SEARCH_QUERY", queryString)
                                        .putExtra("SEARCH_QUERY_STRING", queryString);
                                BroadcastKt.sendAppBroadcast(context, intent);
                            }
                            boolean results;
                            // An empty list fails this filter, so the Maybe completes without a
                            // value and callers receive no linked cursor at all rather than an
                            // empty MergeCursor.
                            if (resultCursors.isEmpty()) {
                                LOG.debug("srch | Found no results for all linked results", null);
                                results = false;
                            } else {
                                results = true;
                            }
                            return results;
                        }
                    })
                    .map(new Function() {
                        @Override
                        public Object apply(Object o) throws Exception {
                            // The list is in completion order, because flatMap emits each
                            // notebook's cursor as it finishes. The merged rows are grouped per
                            // notebook, but the order of the notebooks can differ between runs.
                            List cursors = (List) o;
                            int size = cursors.size();
                            Cursor[] cursorArr = new Cursor[size];
                            LOG.debug("srch | Found and merged " + size + " total all linked results", null);
                            return new MergeCursor((Cursor[]) cursors.toArray(cursorArr));
                        }
                    });
        }

        /**
         * Personal-note search, run while holding OfflineSearchIndex.LOCK. It reuses a cached
         * online result when its usn is current; otherwise it builds a filter from the offline
         * index or an online search. It then queries notes, capped at 200 rows. When the local
         * index answered, it also runs an online search for up to 30 seconds and, if that returns
         * a definition, replaces the cursor with one over those results. It returns null when the
         * account usn can't be read or no filter could be built.
         */
        private Cursor searchPersonal2(Context context, String queryString, String[] col, String where, String[] searchFields, String sortOrder, String groupBy, SQLiteDatabase db, boolean isFilterPrivateLock) {
            String[] projections = col;
            LOG.debug("srch | searchPersonal() called", null);
            synchronized (OfflineSearchIndex.LOCK) {
                int usn = -1;
                // The raw query is tokenised once. The same string is the cache key (grammar
                // column), the offline index input and the online search text, so all three agree.
                String tokenisedSearchStr = SearchUtils.joinTerms(queryString);
                DiagnosticReport.logReportEvent(LOG, "srch | search()::Searching...", "for: " + queryString + "::selection=" + where + "::tokenizedSearchStr" + tokenisedSearchStr);

                Cursor c = null;
                long searchId;
                try {
                    LOG.debug("srch | searchPersonal() db cursor start", null);
                    // Only personal definitions (linked_notebook_guid NULL) of the SEARCH type
                    // with usn above 0 qualify. Date-filtered searches stored with usn 0 are never
                    // reused.
                    c = db.query("search_definitions",
                            new String[]{"_id", "usn"},
                            "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >?",
                            new String[]{tokenisedSearchStr, String.valueOf(SearchType.SEARCH.getValue()), String.valueOf(0)},
                            null,
                            null,
                            null
                    );
                    LOG.debug("srch | searchPersonal() db cursor done", null);
                    if (c != null && c.moveToFirst()) {
                        searchId = c.getLong(c.getColumnIndex("_id"));
                        usn = c.getInt(c.getColumnIndex("usn"));
                    } else {
                        searchId = -1L;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // A failure reading the account usn aborts the search with null before any notes
                // are queried.
                int mUsn;
                try {
                    mUsn = UsnStore.getUsn(account);
                } catch (Exception e) {
                    return null;
                }

                StringBuilder saveWhere = new StringBuilder();

                boolean skippedCached;
                // The SKIP_CACHED_SEARCH_RESULTS test preference is read only for a current cache
                // hit by a user who is neither business nor premium; in every other case the cache
                // is not skipped.
                if (searchId != -1L && mUsn <= usn
                        && !AccountUtils.features().isBusinessUser()
                        && !AccountUtils.features().isPremiumUser()) {
                    skippedCached = AppPrefs.TestPrefs.SKIP_CACHED_SEARCH_RESULTS.getValue();
                    LOG.debug("searchPersonal(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference", null);
                } else {
                    skippedCached = false;
                }

                boolean isOfflineSearch;
                // A cache hit is current while the account usn has not moved past the stored one.
                // Stored 1000 with account 1000 reuses it, while account 1001 makes it stale and
                // the search runs again.
                if (!skippedCached && searchId != -1L && mUsn <= usn) {
                    LOG.info("Using cached search results.", null);
                    saveWhere.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
                    saveWhere.append(searchId);
                    saveWhere.append("' )");
                    isOfflineSearch = false;
                } else {
                    // Fills saveWhere on this StringBuilder in place and reports whether the
                    // filter came from the local index.
                    Pair<Boolean, Long> isOfflineSearchAndSearchId = searchWithOfflineFallback(context, tokenisedSearchStr, queryString, saveWhere, db);
                    if (isOfflineSearchAndSearchId != null) {
                        isOfflineSearch = isOfflineSearchAndSearchId.first.booleanValue();
                        // A -1 id from the fallback leaves searchId as it was, so a stale cache id
                        // can still be used for the projection join below.
                        if (isOfflineSearchAndSearchId.second.longValue() > -1L) {
                            searchId = isOfflineSearchAndSearchId.second.longValue();
                        }
                    } else {
                        isOfflineSearch = false;
                    }
                }

                // Reached only when neither the cache, the index nor an online search produced a
                // filter.
                if (TextUtils.isEmpty(saveWhere.toString())) {
                    LOG.info("No results found.", null);
                    return null;
                }

                // The caller's where clause comes first, then the restriction and active-note
                // checks, then the search filter. Example: where a=1 gives a=1 AND
                // notes.note_restrictions =0 AND notes.is_active =1 AND notes.guid IN (...).
                String selection = (where != null ? where + " AND " : "")
                        + "notes.note_restrictions =0 AND notes.is_active =1 AND " + saveWhere;
                // Adds the same not-LOCKED notebook check that the suggestion queries use for
                // personal notes.
                if (isFilterPrivateLock) {
                    selection = selection + " AND notes.notebook_guid IN (SELECT guid FROM notebooks WHERE locked !='"
                            + LockState.LOCKED.getValue() + "' )";
                }

                String projOf;
                String baseTable;
                // With a projection, NoteQueryHelper supplies the columns and the joined tables.
                // The LEFT JOIN onto search_results for this searchId lets projected columns
                // reference search_results. With no tables from the helper, or no projection, the
                // query runs against notes alone.
                if (col != null) {
                    NoteQueryHelper.QueryProjection projData = NoteQueryHelper.buildNoteProjection(null, col, false);
                    projections = projData.projection;
                    baseTable = projData.tables;
                    if (baseTable != null) {
                        projOf = projData.tables
                                + " LEFT JOIN search_results ON search_results.guid=notes.guid AND search_results.search_def_id='"
                                + searchId + "'";
                    } else {
                        baseTable = "notes";
                        projOf = "notes";
                    }
                } else {
                    baseTable = "notes";
                    projOf = "notes";
                }

                final long searchNotesStartTime = System.currentTimeMillis();

                if (!Evernote.isOfflineMode()) {
                    LOG.debug("search() table:" + projOf + " projection:" + Arrays.toString(projections) + " selection:" + selection
                            + " selectionArgs:" + Arrays.toString(searchFields) + " sortOrder:" + sortOrder, null);
                }

                // The personal cursor is capped at 200 rows whatever limit the caller asked for.
                c = db.query(projOf,
                        projections,
                        selection,
                        searchFields,
                        groupBy,
                        null,
                        sortOrder,
                        String.valueOf(200));

                LOG.debug("Actual SearchQuery took " + (System.currentTimeMillis() - searchNotesStartTime) + "ms::isOfflineSearch=" + isOfflineSearch, null);

                if (c != null) {
                    LOG.info("Found " + c.getCount() + " local results.", null);
                }

                // Only an answer from the local index gets this online follow-up; cached and
                // online answers are returned as they are.
                if (isOfflineSearch) {
                    try {
                        LinkedNotebookSearchTask searchTask = new LinkedNotebookSearchTask(this, context, tokenisedSearchStr, queryString, db);

                        // The task runs on the database scheduler with a 30-second timeout.
                        // PersonalSearchTimeoutHandler decides through onErrorComplete which
                        // failures end in an empty Maybe, and blockingGet then yields null, which
                        // keeps the local cursor.
                        Long retrievedSearchId = (Long) RxJavaPlugins.onAssembly(new MaybeFromCallable(searchTask))
                                .subscribeOn(DatabaseSchedulers.forDatabase(db))
                                .timeout(30000L, TimeUnit.MILLISECONDS)
                                .onErrorComplete(new PersonalSearchTimeoutHandler(this)).blockingGet();
                        // Only a real definition id replaces the local cursor. The second query is
                        // built on baseTable rather than projOf, joined to search_results for the
                        // new id, and keeps the same caller filters, sort, grouping and 200-row
                        // cap.
                        if (retrievedSearchId != null && retrievedSearchId > -1L) {
                            String searchWhere = "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + retrievedSearchId + "')";
                            String permClauseString = (where != null ? where + " AND " : "")
                                    + "notes.note_restrictions =0 AND notes.is_active =1 AND " + searchWhere;
                            String permanentClause = baseTable
                                    + " LEFT JOIN search_results ON search_results.guid=notes.guid AND search_results.search_def_id='"
                                    + retrievedSearchId + "'";
                            if (!Evernote.isOfflineMode()) {
                                LOG.debug("isOfflineSearch search() table:" + permanentClause + " projection:" + Arrays.toString(projections) + " selection:" + permClauseString
                                        + " selectionArgs:" + Arrays.toString(searchFields) + " sortOrder:" + sortOrder, null);
                            }
                            c = db.query(permanentClause,
                                    projections,
                                    permClauseString,
                                    searchFields,
                                    groupBy,
                                    null,
                                    sortOrder,
                                    String.valueOf(200));
                        }
                    } catch (Throwable e) {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                return c;
            }
        }

        /**
         * Writes both fields under this object's monitor, so readers in fetchOnlineSuggestions
         * never see a text paired with the wrong business flag.
         */
        private synchronized void setSuggestionState(String mSearchText, boolean isBusiness) {
            lastSuggestionSearch = mSearchText;
            suggestionBusiness = isBusiness;
        }

        /**
         * Appends suggestion branches for linked notebooks: business ones when business is true,
         * and those with no business id otherwise. The literal is_business column echoes the flag.
         * Bound values follow the placeholder order: type-ahead text when enabled, history prefix,
         * then the business id (business only) and tag pattern, then the notebook pattern, then
         * the business id (business only) and note pattern. That gives seven placeholders at most
         * and four at least.
         */
        private SearchQuery appendSuggestionQuery(String queryString, SearchQuery searchQuery, boolean addOrderAtClause, boolean business) {
            queryString = LikeEscaper.escape(queryString);
            int businessFlag = business ? 1 : 0;
            String typeAheadQuery;
            if (AccountUtils.features().canUseFeature(Evernote.getAppContext(), FeatureGate.FeatureType.TYPE_AHEAD_SEARCH, account)) {
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT 0 AS type, guid AS name, guid AS query, ");
                // The flag is written into the SQL as a literal 1 or 0, both in the selected
                // column and in the is_business filter, so cached business and personal type-ahead
                // rows stay apart.
                sb.append(businessFlag);
                sb.append(" AS is_business  FROM search_results LEFT JOIN ");
                sb.append("search_definitions ON search_definitions.");
                sb.append("_id = search_results.");
                sb.append("search_def_id WHERE type = ");
                sb.append(SearchType.TYPE_AHEAD.getValue());
                sb.append(" AND grammar = ? AND ");
                sb.append("is_business = ");
                sb.append(businessFlag);

                typeAheadQuery = sb.toString();
                searchQuery.args.add(queryString);
            } else {
                typeAheadQuery = null;
            }

            // For input plan, wildcardPrefixSuffix is %plan% for tags, notebooks and notes, and
            // wildcardSuffix is plan% for history only.
            String wildcardPrefixSuffix = "%" + queryString + "%";
            String wildcardSuffix = queryString + "%";

            String mentionedSearch = "SELECT 1 AS type, query AS name, query AS query, " + businessFlag
                    + " AS is_business FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ";

            // Binds the history LIKE; the history rows always come from the full search_history
            // table, whatever the business flag.
            searchQuery.args.add(wildcardSuffix);

            String joinOn;
            String tagSelection;
            if (business) {
                joinOn = " ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid";
                // Only the tag branch declares an ESCAPE character; the Java literal yields a
                // single backslash in the SQL text. The business id is a bound placeholder here,
                // so its value is added to args before the tag pattern.
                tagSelection = " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id= ? AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            } else {
                joinOn = " ON (remote_notebooks.guid=linked_note_tag.linked_notebook_guid AND remote_notebooks.business_id IS NULL)";
                tagSelection = " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            }

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT 2 AS type, name AS name, remote_notebooks.guid AS query, ");
            sb.append(businessFlag);
            sb.append(" AS is_business  FROM linked_note_tag LEFT JOIN remote_notebooks");
            sb.append(joinOn);
            // The subquery groups linked_tags_table by guid, so a tag stored once per linked
            // notebook joins as a single row.
            sb.append(" LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid");
            sb.append(" LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid");
            sb.append(tagSelection);
            // Grouping by tag guid gives one suggestion per tag even when many tagged notes match.
            sb.append(" GROUP BY linked_note_tag.tag_guid");

            String tagQuery = sb.toString();
            if (business) {
                // Placed before the pattern because business_id= ? precedes name LIKE ? in
                // tagSelection.
                searchQuery.args.add(String.valueOf(session.getBusinessId()));
            }
            searchQuery.args.add(wildcardPrefixSuffix);

            String notebookSelection;
            if (business) {
                // The business id is written into the SQL as a literal here, not bound, so this
                // branch adds only its pattern to args. Notebooks that back workspaces are left
                // out.
                notebookSelection = " LIKE ? AND sync_mode IN  (1,2) AND business_id='" + session.getBusinessId()
                        + "' AND notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";
            } else {
                notebookSelection = " LIKE ? AND sync_mode IN (1,2) AND remote_notebooks.business_id IS NULL";
            }

            String notebookQuery = "SELECT 5 AS type, share_name AS name, guid AS query, " + businessFlag
                    + " AS is_business FROM remote_notebooks WHERE share_name" + notebookSelection;
            searchQuery.args.add(wildcardPrefixSuffix);

            String noteQueryLinkedSelection;
            if (business) {
                // The business condition sits inside the JOIN's ON clause, and the closing
                // parenthesis there ends the ON expression before WHERE begins.
                noteQueryLinkedSelection = " AND remote_notebooks.business_id = ?) WHERE title LIKE ? AND is_active = 1";
            } else {
                noteQueryLinkedSelection = " AND remote_notebooks.business_id IS NULL) WHERE title LIKE ? AND is_active = 1";
            }

            String noteQueryLinked = "SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, " + businessFlag
                    + " AS is_business FROM linked_notes JOIN remote_notebooks ON (linked_notes.notebook_guid = remote_notebooks.notebook_guid"
                    + noteQueryLinkedSelection;
            if (business) {
                // Bound before the note pattern because the ON clause's business_id = ? comes
                // first in the SQL.
                searchQuery.args.add(String.valueOf(session.getBusinessId()));
            }
            searchQuery.args.add(wildcardPrefixSuffix);

            StringBuilder stringBuilder = new StringBuilder();
            // The type-ahead branch is added with its own UNION only when it was built, which
            // matches whether its value was added to args.
            stringBuilder.append(typeAheadQuery == null ? "" : typeAheadQuery + " UNION ");
            stringBuilder.append(mentionedSearch);
            stringBuilder.append(" UNION ");
            stringBuilder.append(tagQuery);
            stringBuilder.append(" UNION ");
            stringBuilder.append(notebookQuery);
            stringBuilder.append(" UNION ");
            stringBuilder.append(noteQueryLinked);

            String query = stringBuilder.toString();
            // Pass false when more fragments will follow, since SQLite accepts only one ORDER BY,
            // at the end of the compound query.
            if (addOrderAtClause) {
                query = query + " ORDER BY type ASC ";
            }

            searchQuery.sql = searchQuery.sql + query + " ";
            return searchQuery;
        }

        /**
         * Fetches type-ahead suggestions from the server and stores them as one search_definitions
         * row plus one search_results row per suggestion text; it may then broadcast
         * SEARCH_SUGGESTIONS_RECEIVED. It is started on background threads by the query methods,
         * whose current cursors read only what an earlier fetch stored. It returns early for
         * one-character text, when the feature gate is off, when a cached definition has exactly
         * the current usn, or when the same text and business flag are already being fetched.
         */
        private void fetchOnlineSuggestions(Context context, String searchString, boolean broadcastResults, SQLiteDatabase db, boolean isBusiness,
                                            @Nullable String linkedNotebookGuid, @Nullable String searchGrammarString,
                                            SearchType searchType) {
            // A null searchString passes this check. Text of length 0 or 1 returns, so a returns
            // at once while ab goes on.
            if ((searchString != null && searchString.length() <= 1)
                    || !AccountUtils.features().canUseFeature(Evernote.getAppContext(), FeatureGate.FeatureType.TYPE_AHEAD_SEARCH, account)) {
                return;
            }

            int usn;
            // check for a non-dirty cache with suggestions
            Cursor c = null;
            try {
                // Business suggestions are keyed to the business usn and personal ones to the
                // account usn, so each goes stale only when its own side changes.
                usn = isBusiness ? UsnStore.getBusinessUsn(account) : UsnStore.getUsn(account);
                String isBusinessArg = isBusiness ? "1" : "0";
                // Context-notebook definitions store the notebook guid in the words column, so the
                // lookup matches on both the notebook and the typed text.
                if (searchType == SearchType.CONTEXT_NOTEBOOK_SEARCH) {
                    c = db.query("search_definitions",
                            new String[]{"_id", "usn"},
                            "words=? AND type =? AND grammar = ? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?",
                            new String[]{linkedNotebookGuid, String.valueOf(searchType), searchString, String.valueOf(0), isBusinessArg},
                            null,
                            null,
                            null
                    );
                } else {
                    c = db.query("search_definitions",
                            new String[]{"_id", "usn"},
                            "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?",
                            new String[]{searchString, String.valueOf(searchType), String.valueOf(0), isBusinessArg},
                            null,
                            null,
                            null
                    );
                }
                if (c != null && c.moveToFirst()) {
                    long searchId = c.getLong(c.getColumnIndex("_id"));
                    int searchUsn = c.getInt(c.getColumnIndex("usn"));
                    // The cache is reused only when its usn equals the current one exactly; any
                    // change, up or down, triggers a new fetch.
                    if (searchId != -1L && searchUsn == usn) {
                        LOG.debug("getOnlineSearchSuggestions()::use cached result", null);
                        return;
                    }
                }
            } catch (Exception e) {
                LOG.error("error fetching online search results", e);
                // A failure while checking the cache ends the fetch without contacting the server.
                return;
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            if (searchString != null) {
                String inProgressSearch;
                synchronized (this) {
                    inProgressSearch = lastSuggestionSearch;
                }
                // Only an identical text with the same business flag counts as a duplicate; the
                // same text for the other side still goes ahead.
                if (searchString.equals(inProgressSearch)) {
                    boolean inProgressBusiness;
                    synchronized (this) {
                        inProgressBusiness = suggestionBusiness;
                    }
                    if (isBusiness == inProgressBusiness) {
                        LOG.debug("getOnlineSearchSuggestions()::already in progress for isBusiness=" + isBusiness, null);
                        return;
                    }
                }
            }

            try {
                // Marks this fetch as in progress before the blocking network call. The finally
                // block resets it to null and false on every exit, including the early return for
                // no matches.
                setSuggestionState(searchString, isBusiness);

                SearchSuggestions result = SearchUtils.fetchSearchSuggestions(account, searchString, linkedNotebookGuid, searchGrammarString, isBusiness);

                // An empty or missing suggestion list stores nothing, so no empty definition row
                // is left to be treated as a cache hit later.
                if (result == null || result.getTypeAheadSuggestions() == null || result.getTypeAheadSuggestions().size() == 0) {
                    LOG.info("getOnlineSearchResult()::No matches returned", null);
                    return;
                }

                // For context-notebook searches the words column holds the notebook guid, matching
                // both the lookup above and the type-ahead SELECT in queryContextSearchNotebook;
                // other types store the text itself.
                String saveSearch = searchType != SearchType.CONTEXT_NOTEBOOK_SEARCH ? searchString : linkedNotebookGuid;

                ContentValues values = new ContentValues();
                values.put("grammar", searchString);
                values.put("type", Integer.valueOf(searchType.getValue()));
                values.put("usn", Integer.valueOf(usn));
                values.put("words", saveSearch);
                // Stored as the strings 1 and 0, matching the is_business =? argument used by the
                // cache lookup.
                values.put("is_business", isBusiness ? "1" : "0");

                long searchId = db.insert("search_definitions", null, values);

                List<TypeAheadSuggestion> suggestions = result.getTypeAheadSuggestions();

                if (suggestions != null && suggestions.size() > 0) {
                    db.beginTransaction();
                    try {
                        for (TypeAheadSuggestion suggestion : suggestions) {
                            values.clear();
                            values.put("search_def_id", Long.valueOf(searchId));
                            // The suggestion text goes into the guid column, which the type-ahead
                            // SELECTs read back as both name and query.
                            values.put("guid", suggestion.getSuggestionText());
                            db.insert("search_results", null, values);
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception ex) {
                        LOG.error(ex.toString(), ex);
                    } finally {
                        db.endTransaction();
                    }

                    if (broadcastResults) {
                        Intent intent = new Intent("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED");
                        intent.putExtra("SEARCH_QUERY", searchString);
                        // SearchType extra is 3 for business suggestions and 2 otherwise.
                        intent.putExtra("SearchType", isBusiness ? 3 : 2);
                        BroadcastKt.sendAppBroadcast(context, intent);
                    }
                } else {
                    LOG.debug("No results found", null);
                }
            } finally {
                setSuggestionState(null, false);
            }
        }

        /**
         * Suggestions within a business tag: business notebooks whose share name contains the text
         * and that hold notes carrying the tag (type 3), and active notes with that tag whose
         * title contains the text (type 6). Six values bind business id, tag and pattern once per
         * branch, in that order. Each branch groups by name, so equal names collapse into one row.
         */
        @Override
        protected Cursor queryContextSearchBusinessTag2(String tag, String searchString, SQLiteDatabase db) {

            if (!Evernote.isOfflineMode()) {
                LOG.debug("queryContextSearchBusinessTag()::searchString=" + searchString + " tag=" + tag, null);
            } else {
                LOG.debug("queryContextSearchBusinessTag()::", null);
            }

            List<String> params = new ArrayList<>();
            // For searchString abc the pattern is %abc%, a substring match used by both branches.
            String wildcardPrefixSuffix = "%" + (searchString + "%");
            params.add(String.valueOf(session.getBusinessId()));
            params.add(tag);
            params.add(wildcardPrefixSuffix);
            params.add(String.valueOf(session.getBusinessId()));
            params.add(tag);
            params.add(wildcardPrefixSuffix);

            String[] whereSelectionArray = new String[params.size()];
            params.toArray(whereSelectionArray);

            return db.rawQuery("SELECT 3 AS type, remote_notebooks.share_name AS name, remote_notebooks.guid AS query, 1 AS is_business FROM remote_notebooks JOIN linked_notes ON (remote_notebooks.guid=linked_notes.notebook_guid) JOIN linked_note_tag ON (linked_notes.guid=linked_note_tag.note_guid) JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND linked_tags_table.name = ? AND remote_notebooks.share_name LIKE ? GROUP BY name UNION SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business FROM linked_tags_table JOIN linked_note_tag ON (linked_note_tag.tag_guid=linked_tags_table.guid) JOIN linked_notes ON (linked_notes.guid=linked_note_tag.note_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND linked_tags_table.name = ? AND linked_notes.is_active =1 AND linked_notes.title LIKE ? GROUP BY name ORDER BY type ASC",
                    whereSelectionArray);
        }

        /**
         * Returns an OR chain that matches remote notebooks with no business id, a business id of
         * 0, or a business id other than the session's. For a session business id of 42 it ends
         * with business_id != 42. Every caller wraps it in parentheses before combining it with
         * AND, which the OR chain needs.
         */
        @NonNull
        private String businessFilterClause() {
            int businessId = session.getBusinessId();
            return "remote_notebooks.business_id IS NULL  OR remote_notebooks.business_id = 0  OR remote_notebooks.business_id != "
                    + String.valueOf(businessId);
        }

        /**
         * Suggestions inside a business notebook: tags used by that notebook's notes whose names
         * start with the text (type 2), and active notes in it whose titles contain the text (type
         * 6). Both branches bind business id, notebook guid and a pattern.
         */
        @Override
        protected Cursor queryContextSearchBusinessNotebook2(String notebookGuid, String searchString, SQLiteDatabase db) {
            if (!Evernote.isOfflineMode()) {
                LOG.debug("queryContextSearchBusinessNotebook()::searchString=" + searchString + " notebookGuid=" + notebookGuid, null);
            } else {
                LOG.debug("queryContextSearchBusinessNotebook()::", null);
            }

            List<String> params = new ArrayList<>();
            String wildcardSuffix = searchString + "%";
            // For abc, wildcardSuffix is abc% (prefix, used for tag names) and
            // wildcardPrefixSuffix is %abc% (substring, used for note titles).
            String wildcardPrefixSuffix = "%" + wildcardSuffix;
            params.add(String.valueOf(session.getBusinessId()));
            params.add(notebookGuid);
            params.add(wildcardSuffix);
            params.add(String.valueOf(session.getBusinessId()));
            params.add(notebookGuid);
            params.add(wildcardPrefixSuffix);

            String[] whereSelectionArray = new String[params.size()];
            params.toArray(whereSelectionArray);

            return db.rawQuery("SELECT 2 AS type, linked_tags_table.name AS name, linked_tags_table.guid AS query, 1 AS is_business  FROM linked_note_tag JOIN linked_notes ON (linked_note_tag.note_guid=linked_notes.guid) JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid) JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND remote_notebooks.notebook_guid = ? AND linked_tags_table.name LIKE ? GROUP BY linked_tags_table.name UNION SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business FROM remote_notebooks JOIN linked_notes ON (linked_notes.linked_notebook_guid=remote_notebooks.guid) WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? AND remote_notebooks.notebook_guid = ? AND linked_notes.title LIKE ? AND linked_notes.is_active =1  ORDER BY type ASC",
                    whereSelectionArray);
        }

        /**
         * Suggestions inside a personal notebook: tags used by its notes (type 2) and active notes
         * whose titles contain the text (type 6), plus cached type-ahead rows when the feature is
         * enabled. When enabled, a background online fetch starts first; its results reach later
         * queries through the cache and arrive via broadcast, not in this cursor.
         */
        @Override
        protected Cursor queryContextSearchNotebook(final String searchString, final String notebookGuid, final SQLiteDatabase db) {

            List<String> params = new ArrayList<>();
            String wildcardPrefixSuffix = "%" + LikeEscaper.escape(searchString) + "%";

            String typeAheadQuery;

            if (AccountUtils.features().canUseFeature(Evernote.getAppContext(), FeatureGate.FeatureType.TYPE_AHEAD_SEARCH, account)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The notebook guid is passed as the linked-notebook argument, which
                        // fetchOnlineSuggestions stores in the words column for this search type.
                        fetchOnlineSuggestions(context, searchString, true, db, false, notebookGuid, null,
                                SearchType.CONTEXT_NOTEBOOK_SEARCH);
                    }
                });
                thread.start();

                typeAheadQuery = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business  FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchType.CONTEXT_NOTEBOOK_SEARCH + " AND grammar = ? AND words = ? AND is_business = 0";

                // The type-ahead values come first because that SELECT leads the UNION; they bind
                // its grammar and words placeholders.
                params.add(searchString);
                params.add(notebookGuid);
            } else {
                typeAheadQuery = null;
            }

            // Notebook guid and pattern, twice: once for the tag branch and once for the note
            // branch.
            params.add(notebookGuid);
            params.add(wildcardPrefixSuffix);
            params.add(notebookGuid);
            params.add(wildcardPrefixSuffix);

            StringBuilder query = new StringBuilder();
            query.append(typeAheadQuery != null ? typeAheadQuery + " UNION " : "");
            query.append("SELECT 2 AS type, tags_table.name AS name, tags_table.guid AS query, 0 AS is_business  FROM note_tag JOIN notes ON (note_tag.note_guid=notes.guid) JOIN notebooks ON (notebooks.guid=notes.notebook_guid) JOIN tags_table ON (tags_table.guid=note_tag.tag_guid) WHERE notebooks.guid = ? AND tags_table.name LIKE ? GROUP BY tags_table.name");
            query.append(" UNION ");
            query.append("SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business FROM notebooks JOIN notes ON (notes.notebook_guid=notebooks.guid) WHERE notebooks.guid = ? AND notes.title LIKE ? AND is_active =1 ");
            query.append(" ORDER BY type ASC");
            String[] whereSelectionArray = new String[params.size()];
            params.toArray(whereSelectionArray);

            return db.rawQuery(query.toString(), whereSelectionArray);
        }

        /**
         * Suggestions inside a personal tag: notebooks holding notes with that tag (type 3) and
         * active tagged notes whose titles contain the text (type 6). When type-ahead is enabled
         * it also starts a background online fetch with the tag as search grammar and includes
         * earlier cached type-ahead rows. The tag is matched exactly by name, and the text is used
         * without LIKE escaping.
         */
        @Override
        protected Cursor queryContextSearchTag2(String tag, final String searchString, final SQLiteDatabase db) {
            boolean offlineMode = Evernote.isOfflineMode();
            String typeAheadQuery = null;
            if (!offlineMode) {
                LOG.debug("queryContextSearchTag()::searchString=" + searchString + " tag=" + tag, null);
            } else {
                LOG.debug("queryContextSearchTag()::", null);
            }

            List<String> params = new ArrayList<>();
            String wildcardPrefixSuffix = "%" + (searchString + "%");
            // For the tag work this yields tag:"work". It is sent to the server as the search
            // grammar and matched against the words column of cached type-ahead rows.
            final String tagWord = "tag:\"" + tag + "\"";

            if (AccountUtils.features().canUseFeature(Evernote.getAppContext(), FeatureGate.FeatureType.TYPE_AHEAD_SEARCH, account)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchOnlineSuggestions(Evernote.getAppContext(), searchString, true, db, false, null, tagWord,
                                SearchType.CONTEXT_TAG_SEARCH);
                    }
                });
                thread.start();

                typeAheadQuery = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchType.CONTEXT_TAG_SEARCH + " AND grammar = ? AND words = ? AND is_business = 0";

                // Bound first because the type-ahead SELECT leads the UNION: the typed text binds
                // grammar and the tag expression binds words.
                params.add(searchString);
                params.add(tagWord);
            }

            // Tag name and pattern once for the notebook branch and once for the note branch, in
            // that order.
            params.add(tag);
            params.add(wildcardPrefixSuffix);
            params.add(tag);
            params.add(wildcardPrefixSuffix);

            StringBuilder query = new StringBuilder();
            query.append(typeAheadQuery != null ? typeAheadQuery + " UNION " : "");
            query.append("SELECT 3 AS type, notebooks.name AS name, notebooks.guid AS query, 0 AS is_business FROM notebooks JOIN notes ON (notebooks.guid=notes.notebook_guid) JOIN note_tag ON (notes.guid=note_tag.note_guid) JOIN tags_table ON (tags_table.guid=note_tag.tag_guid) WHERE tags_table.name = ? AND notebooks.name LIKE ? GROUP BY name");
            query.append(" UNION ");
            query.append("SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business FROM tags_table JOIN note_tag ON (note_tag.tag_guid=tags_table.guid) JOIN notes ON (notes.guid=note_tag.note_guid) WHERE tags_table.name = ? AND notes.is_active=1 AND notes.title LIKE ? GROUP BY name");
            query.append(" ORDER BY type ASC");
            String[] whereSelectionArray = new String[params.size()];
            params.toArray(whereSelectionArray);

            return db.rawQuery(query.toString(), whereSelectionArray);
        }

        /**
         * Saved searches that cover personal linked notebooks, or that include the account but are
         * neither business nor limited to personal linked notebooks. Each row is tagged type 4 and
         * carries its guid.
         */
        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase db) {
            return db.rawQuery(" SELECT 4 AS type, name AS name, query AS query, guid AS guid FROM saved_searches WHERE is_personal_linked_notebooks=1  OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0)",
                    null);
        }

        /**
         * Up to three recent searches for one side. It merges search_history rows with the
         * matching is_business flag and linked_search_history rows of linked notebooks on that
         * side: business_id above 0 for business, 0 or NULL otherwise. GROUP BY query collapses
         * repeats before sorting by updated, newest first.
         */
        @Override
        protected Cursor queryRecentSearches(@NonNull SQLiteDatabase db, boolean isBusiness) {
            StringBuilder searchQuery = new StringBuilder();
            searchQuery.append("SELECT type, name, query FROM (SELECT 1 AS type, query AS name, query AS query, updated FROM search_history WHERE is_business = ");
            searchQuery.append(isBusiness ? 1 : 0);
            searchQuery.append(" UNION SELECT ");
            searchQuery.append(1);
            searchQuery.append(" AS type, ");
            searchQuery.append("query AS name, query AS query, ");
            searchQuery.append("updated FROM linked_search_history WHERE ");
            searchQuery.append("linked_notebook_guid IN (SELECT guid FROM ");
            searchQuery.append("remote_notebooks");
            searchQuery.append(" WHERE ");
            searchQuery.append(isBusiness ? "business_id > 0))" : "business_id = 0 OR business_id IS NULL))");
            searchQuery.append(" GROUP BY query ORDER BY ");
            searchQuery.append("updated");
            searchQuery.append(" DESC limit 3");

            return db.rawQuery(searchQuery.toString(), null);
        }

        /**
         * The where string is appended to the SQL as given, so any value in it should be a ?
         * placeholder bound through selectionArgs. A null where returns every saved search.
         */
        @Override
        protected Cursor querySavedSearchesWhere(@NonNull SQLiteDatabase db, @Nullable String where, @Nullable String[] selectionArgs) {
            StringBuilder searchQuery = new StringBuilder();
            searchQuery.append(" SELECT ");
            searchQuery.append(4);
            searchQuery.append(" AS type, ");
            searchQuery.append("name AS name, ");
            searchQuery.append("query AS query, ");
            searchQuery.append("guid AS guid");
            searchQuery.append(" FROM ");
            searchQuery.append("saved_searches");

            if (where != null) {
                searchQuery.append(" WHERE ");
                searchQuery.append(where);
            }

            return db.rawQuery(searchQuery.toString(), selectionArgs);
        }

        /**
         * Personal suggestions for the search box. Empty text returns the five newest history
         * entries plus all saved searches. Otherwise it may start a background online fetch, then
         * queries either the combined personal sources (plain text) or the offline search query
         * built by SearchUtils when a notebook or search grammar narrows the context.
         */
        @Override
        protected Cursor querySearchSuggestions2(final String queryString, final String notebookGuid, String searchGrammarQueryString, boolean isLinked, final SQLiteDatabase db) {

            DiagnosticReport.logReportEvent(LOG, "srch | querySearchSuggestions()", "searchString=" + queryString + " notebookGuid=" + notebookGuid + " searchGrammarString=" + searchGrammarQueryString);

            if (TextUtils.isEmpty(queryString)) {
                // The five-entry history subquery is combined with every saved search; no ORDER BY
                // is applied to the union.
                return db.rawQuery("SELECT * FROM (SELECT 1 AS type, query AS name, query AS query FROM search_history ORDER BY updated DESC limit 5) UNION SELECT 4 AS type, name AS name, query AS query FROM saved_searches",
                        null);
            }

            if (!TextUtils.isEmpty(searchGrammarQueryString)) {
                // Each occurrence of the yx$xy token in the grammar is turned back into a slash
                // before it is used for the fetch or the query.
                searchGrammarQueryString = searchGrammarQueryString.replace("yx$xy", "/");
            }

            if (AccountUtils.features().canUseFeature(Evernote.getAppContext(), FeatureGate.FeatureType.TYPE_AHEAD_SEARCH, account)) {
                final String grammar = searchGrammarQueryString;
                Thread fetchSuggestionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SearchType searchType;
                        // A plain text search is cached as TYPE_AHEAD; any notebook or grammar
                        // context is cached as CONTEXT_SEARCH, so the two kinds never answer each
                        // other's lookups.
                        if (notebookGuid == null && grammar == null) {
                            searchType = SearchType.TYPE_AHEAD;
                        } else {
                            searchType = SearchType.CONTEXT_SEARCH;
                        }
                        fetchOnlineSuggestions(context, queryString, true, db, false, notebookGuid, grammar, searchType);
                    }
                });
                fetchSuggestionThread.start();
            }

            SearchQuery searchQuery = new SearchQuery();
            // Plain text uses the combined personal sources ordered by type; otherwise SearchUtils
            // builds the offline query for the given notebook, grammar and linked flag.
            if (TextUtils.isEmpty(searchGrammarQueryString) && TextUtils.isEmpty(notebookGuid)) {
                appendTypeAheadQuery(queryString, searchQuery, true);
            } else {
                searchQuery = SearchUtils.getOfflineSearchQuery(account, queryString, notebookGuid, searchGrammarQueryString, false, isLinked, true);
            }
            return db.rawQuery(searchQuery.sql, searchQuery.getArgs());
        }

        /**
         * Suggestions across business linked notebooks, non-business linked notebooks and the
         * personal account in one cursor. No online fetch is started here. Each fragment is
         * appended without ORDER BY and one ORDER BY type is added at the end. The args of every
         * fragment accumulate in the same SearchQuery, in the order the fragments are joined.
         */
        @Override
        protected Cursor querySearchSuggestionsAll(String queryString, String notebookGuid, String searchGrammarQueryString, SQLiteDatabase db) {

            SearchQuery searchQuery = new SearchQuery();

            if (!TextUtils.isEmpty(searchGrammarQueryString)) {
                searchGrammarQueryString = searchGrammarQueryString.replace("yx$xy", "/");
            }

            if (TextUtils.isEmpty(searchGrammarQueryString) && TextUtils.isEmpty(notebookGuid)) {
                // Business linked fragment first, then non-business linked, then personal; args
                // are added in that same order by each append call.
                appendSuggestionQuery(queryString, searchQuery, false, true);
                searchQuery.sql = searchQuery.sql + " UNION ";
                appendSuggestionQuery(queryString, searchQuery, false, false);
                searchQuery.sql = searchQuery.sql + " UNION ";
                appendTypeAheadQuery(queryString, searchQuery, false);
                searchQuery.sql = searchQuery.sql + " ORDER BY type ASC";
            } else {
                searchQuery = SearchUtils.getOfflineSearchQuery(account, queryString, notebookGuid, searchGrammarQueryString, false, false, false);
                // These query dumps are logged only when the account's trial has expired.
                if (AccountUtils.features().isTrialExpired()) {
                    LOG.debug("Personal Query:" + searchQuery.sql, null);
                }
                searchQuery.sql = searchQuery.sql + " UNION ";

                SearchQuery searchQueryBusiness = SearchUtils.getOfflineSearchQuery(account, queryString, notebookGuid, searchGrammarQueryString, true, false, false);
                searchQuery.sql = searchQuery.sql + searchQueryBusiness.sql;
                // Copies the business fragment's args right after the personal ones, matching the
                // order of the two fragments in the SQL.
                searchQuery.args.addAll(searchQueryBusiness.args);
                if (AccountUtils.features().isTrialExpired()) {
                    LOG.debug("Business Query:" + searchQuery.sql, null);
                }

                searchQuery.sql = searchQuery.sql + " UNION ";
                SearchQuery searchQueryLinked = SearchUtils.getOfflineSearchQuery(account, queryString, notebookGuid, searchGrammarQueryString, false, true, false);
                // The single ORDER BY is appended after the last fragment, which is what SQLite
                // requires for a compound SELECT.
                searchQuery.sql = searchQuery.sql + searchQueryLinked.sql + " ORDER BY type ASC";
                searchQuery.args.addAll(searchQueryLinked.args);
                if (AccountUtils.features().isTrialExpired()) {
                    LOG.debug("Linked Query:" + searchQuery.sql, null);
                }
            }

            return db.rawQuery(searchQuery.sql, searchQuery.getArgs());
        }

        /**
         * Business suggestions: may start a background online fetch with the business flag set,
         * then returns the business linked-notebook sources for plain text, or the offline
         * business query built by SearchUtils when a notebook or grammar narrows it.
         */
        @Override
        protected Cursor querySearchSuggestionsBusiness2(final String queryString, final String notebookGuid, String searchGrammarQueryString, final SQLiteDatabase db) {

            DiagnosticReport.logReportEvent(LOG, "querySearchSuggestionsBusiness()", "searchString=" + queryString);

            if (!TextUtils.isEmpty(searchGrammarQueryString)) {
                searchGrammarQueryString = searchGrammarQueryString.replace("yx$xy", "/");
            }

            if (AccountUtils.features().canUseFeature(Evernote.getAppContext(), FeatureGate.FeatureType.TYPE_AHEAD_SEARCH, account)) {
                final String grammar = searchGrammarQueryString;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Always cached as TYPE_AHEAD with the business flag, even when a notebook
                        // or grammar is given.
                        fetchOnlineSuggestions(context, queryString, true, db, true, notebookGuid, grammar, SearchType.TYPE_AHEAD);
                    }
                });
                thread.start();
            }

            SearchQuery searchQuery = new SearchQuery();
            if (TextUtils.isEmpty(searchGrammarQueryString) && TextUtils.isEmpty(notebookGuid)) {
                appendSuggestionQuery(queryString, searchQuery, true, true);
            } else {
                searchQuery = SearchUtils.getOfflineSearchQuery(account, queryString, notebookGuid, searchGrammarQueryString, true, false, true);
            }

            return db.rawQuery(searchQuery.sql, searchQuery.getArgs());
        }

        /**
         * Builds rows with the column names of the platform's search-suggestion protocol:
         * notebooks whose names contain the text, tags likewise, and active notes matched through
         * the offline index filter. what_order sorts notes (1) before tags (2) before notebooks
         * (3), then by localized title. The icon URIs are bound as the first, third and fifth
         * arguments, and the shared pattern binds the two LIKEs.
         */
        @Override
        protected Cursor queryGlobalSuggestions(String searchText, SQLiteDatabase db) {

            // A trailing * is added before tokenising so the index filter can match words that
            // begin with the typed text.
            String query = SearchUtils.joinTerms(searchText + "*");
            String wildcardPrefixSuffix = "%" + LikeEscaper.escape(searchText) + "%";

            StringBuilder where = new StringBuilder("");
            // appendSuggestionFilter writes the note filter into where; it is inserted after
            // is_active = 1 in the notes branch.
            OfflineSearchIndex.appendSuggestionFilter(query, where, new StringBuilder(""));

            return db.rawQuery("SELECT '3' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, 'notebook:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notebooks WHERE name LIKE ? UNION SELECT '2' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, 'tag:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM tags_table WHERE name LIKE ? UNION SELECT '1' AS what_order, '_-1' as suggest_shortcut_id,title AS suggest_text_1, guid AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notes WHERE "
                            + ("is_active = 1 AND " + where.toString())
                            + " ORDER BY what_order, suggest_text_1 COLLATE LOCALIZED ASC",
                    new String[]{"android.resource://com.evernote/2131231754", wildcardPrefixSuffix,
                            "android.resource://com.evernote/2131231755", wildcardPrefixSuffix, "android.resource://com.evernote/2131231753"});
        }

        /**
         * Linked suggestions reuse querySearchSuggestions2 with no grammar and isLinked set to
         * true.
         */
        @Override
        protected Cursor querySearchSuggestionsLinked2(String queryString, String notebookGuid, SQLiteDatabase db) {
            LOG.debug("srch | querySearchSuggestionsLinked() called", null);
            return querySearchSuggestions2(queryString, notebookGuid, null, true, db);
        }

        /**
         * Blocking search over personal notes and, unless the query is limited to a notebook,
         * linked notebooks. The personal search runs on the database scheduler and the linked one
         * through searchInLinked2. Their non-empty results are collected in that order. Linked
         * notebooks need their own projection and sort order, derived below from the personal
         * ones.
         */
        @Override
        protected Cursor searchPersonalAndLinked(final Context context, final String queryString, final String[] projection,
                                                 final String selection, final String[] selectionArgs, final String sortOrder, final String limit,
                                                 final SQLiteDatabase db, final String groupBy, String sortCriteria, boolean isDeepSearch,
                                                 final boolean isFilterPrivateLock) {
            LOG.debug("srch | search() called", null);
            Callable<Cursor> personalNotebooksCallable = new Callable<Cursor>() {
                @Override
                public Cursor call() throws Exception {
                    return searchPersonal2(context, queryString, projection, selection, selectionArgs, sortOrder, groupBy, db, isFilterPrivateLock);
                }
            };

            // cache() makes the personal search run once even though the concat and later steps
            // may subscribe to it.
            Maybe personalNotebooksMaybe = RxJavaPlugins.onAssembly(new MaybeFromCallable(personalNotebooksCallable))
                    .subscribeOn(DatabaseSchedulers.forDatabase(db))
                    .cache();

            String linkedInitialSortOrderBy;
            String[] linkedInitialProjection;
            // For grouped lists, sortCriteria is matched by enum name to a SortOrder, and
            // BoardType supplies the linked sort and projection. If nothing matches, the
            // projection stays null and the linked search is skipped below.
            if (groupBy != null) {
                BoardType.SortQueryInfo sortInfo = null;
                if (sortCriteria != null) {
                    for (NoteListCursor.SortOrder order : NoteListCursor.SortOrder.values()) {
                        if (order.toString().equals(sortCriteria)) {
                            sortInfo = BoardType.buildSortQuery(true, order);
                            break;
                        }
                    }
                }

                if (sortInfo != null) {
                    linkedInitialSortOrderBy = sortInfo.sortOrder;
                    linkedInitialProjection = sortInfo.projection;
                } else {
                    LOG.warn(" Projection info for group by is null", null);
                    linkedInitialSortOrderBy = sortOrder;
                    linkedInitialProjection = null;
                }
            } else {
                linkedInitialProjection = new LinkedNotebookCursorHelper.LinkedNotebookColumns().getColumns();
                // Without grouping, the linked columns come from LinkedNotebookCursorHelper and
                // the personal ORDER BY string is mapped to its linked counterpart by finding the
                // SortOrder that produces it.
                String sizeOrdering = BoardType.getSortString(NoteListCursor.SortOrder.BY_NOTE_SIZE, true);
                linkedInitialSortOrderBy = sortOrder;
                // Size ordering has no linked equivalent here, so linked results fall back to
                // date-updated ordering; a personal sort that matches no SortOrder is passed
                // through unchanged.
                if (!sizeOrdering.equals(sortOrder)) {
                    for (NoteListCursor.SortOrder order : NoteListCursor.SortOrder.values()) {
                        String personalOrderBy = BoardType.getSortString(order, false);
                        if (personalOrderBy != null && personalOrderBy.equals(sortOrder)) {
                            linkedInitialSortOrderBy = BoardType.getSortString(order, true);
                            break;
                        }
                    }
                } else {
                    LOG.warn("LinkedCursorThread/run - sorting by size on linked query; defaulting to sorting by recently updated", null);
                    linkedInitialSortOrderBy = BoardType.getSortString(NoteListCursor.SortOrder.BY_DATE_UPDATED_91, true);
                }
            }

            Maybe linkedNotebooksMaybe;
            // Searches restricted to a notebook skip the linked notebooks.
            if (!queryString.contains("notebook:") && linkedInitialProjection != null) {
                linkedNotebooksMaybe = searchInLinked2(context, queryString, linkedInitialProjection, selection, selectionArgs, linkedInitialSortOrderBy, groupBy, limit, db);
            } else {
                linkedNotebooksMaybe = Maybe.empty();
            }

            linkedNotebooksMaybe.cache();

            // concat subscribes to the personal Maybe first and the linked one second. An empty
            // Maybe adds nothing, so the list holds zero, one or two cursors, in that order.
            Flowable zippedFlowable = Maybe.concat(personalNotebooksMaybe, linkedNotebooksMaybe);

            // Blocks the calling thread until both searches complete, which may include online
            // work and the 30-second linked budget.
            List<Cursor> resultCursors = (List<Cursor>) RxJavaPlugins.onAssembly(new FlowableToListSingle(zippedFlowable)).blockingGet();
            int cL = resultCursors.size();

            switch (cL) {
                // No personal filter could be built and no linked notebook yielded results.
                case 0:
                    LOG.debug("srch | No cursors returned", null);
                    return null;
                case 1:
                    // The single cursor may be either the personal or the linked result; it is
                    // returned as it is, without a MergeCursor.
                    Cursor singleCursor = resultCursors.get(0);
                    LOG.debug("srch | Found and merged " + singleCursor.getCount() + " total personal + linked search timed out or cursor was null", null);
                    return singleCursor;
            }

            Cursor mergedCursor = new MergeCursor(resultCursors.toArray(new Cursor[resultCursors.size()]));
            LOG.debug("srch | Found and merged " + mergedCursor.getCount() + " total personal + linked search results", null);
            return mergedCursor;
        }

        /**
         * Blocking search across personal notes (without the private-lock filter), business linked
         * notes and other linked notebooks, merged in that order. The linked part is awaited with
         * blockingGet, which yields null when searchInLinked2 completes empty.
         */
        @Override
        protected Cursor searchAll2(Context context, String queryString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy,
                                    String limit, SQLiteDatabase db, String offset) {

            LOG.debug("srch | searchAll() called", null);
            Cursor[] cursors = new Cursor[3];
            Cursor personalNotebooksCursor = searchPersonal2(context, queryString, projection, selection, selectionArgs, sortOrder, groupBy, db, false);

            // Business and linked searches share the linked-notebook column set, so their rows
            // line up in the merged cursor.
            String[] linkedProjection = new LinkedNotebookCursorHelper.LinkedNotebookColumns().getColumns();

            Cursor businessNotebooksCursor = searchInBusiness2(context, queryString, linkedProjection, selection, selectionArgs, sortOrder, groupBy, limit, offset, db);
            Cursor linkedNotebooksCursor = searchInLinked2(context, queryString, linkedProjection, selection, selectionArgs, sortOrder, groupBy, limit, db)
                    .cache().blockingGet();

            cursors[0] = personalNotebooksCursor;
            cursors[1] = businessNotebooksCursor;
            cursors[2] = linkedNotebooksCursor;

            Cursor mergedCursor = new MergeCursor(cursors);

            LOG.debug("srch | Found and merged " + mergedCursor.getCount() + " total all search results", null);
            return mergedCursor;
        }

        /**
         * Business note search, run while holding OfflineSearchIndex.LOCK. Cached business results
         * are keyed by the fixed LINKED_NOTEBOOK_GUID_BUSINESS value in linked_notebook_guid. On
         * tablets a cache miss is answered from the local linked_notes table alone. Otherwise it
         * pages the network search by update order, stores the hits, and queries active
         * linked_notes among them, with optional limit and offset.
         */
        @Override
        protected Cursor searchInBusiness2(Context context, String queryString, String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db) {
            String[] columns = projection;
            synchronized (OfflineSearchIndex.LOCK) {
                DiagnosticReport.logReportEvent(LOG, "srch | searchInBusiness()", "for: " + queryString);

                // Any definition with usn above 0 counts as a hit; unlike the personal search, no
                // comparison with a current usn is made here.
                Cursor cursor = db.query("search_definitions",
                        new String[]{"_id", "usn"},
                        "grammar=? AND type=? AND linked_notebook_guid =? AND usn >?",
                        new String[]{queryString, String.valueOf(SearchType.SEARCH.getValue()), "LINKED_NOTEBOOK_GUID_BUSINESS", String.valueOf(0)},
                        null,
                        null,
                        null
                );
                Long searchId = null;
                int usn = 0;
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            searchId = cursor.getLong(cursor.getColumnIndex("_id"));
                            usn = cursor.getInt(cursor.getColumnIndex("usn"));
                        }
                    } finally {
                        cursor.close();
                    }
                }

                boolean skippedCached;
                if (searchId != null
                        && !AccountUtils.features().isBusinessUser()
                        && !AccountUtils.features().isPremiumUser()) {
                    skippedCached = AppPrefs.TestPrefs.SKIP_CACHED_SEARCH_RESULTS.getValue();
                    LOG.debug("searchInBusiness(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference", null);
                } else {
                    skippedCached = false;
                }

                if (!skippedCached && searchId != null) {
                    LOG.info("Using cached search results.", null);
                } else {
                    // The tablet branch returns straight away. It filters active linked_notes with
                    // the offline index SQL and never stores a definition, so later calls find no
                    // cache entry for it.
                    if (DisplayUtils.isTablet(context)) {
                        String queryWhere = OfflineSearchIndex.toSqlFilter(queryString);

                        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                        builder.appendWhere("linked_notes.is_active=1");
                        builder.setTables("linked_notes");

                        Cursor localCursor = db.rawQuery(builder.buildQuery(
                                projection != null ? NoteQueryHelper.buildNoteProjection(builder, projection, true).projection : columns,
                                selection != null ? selection + " AND " + queryWhere : queryWhere,
                                groupBy, null, sortOrder, limit), selectionArgs);
                        if (localCursor != null) {
                            LOG.info("Found " + localCursor.getCount() + " local results.", null);
                        }
                        return localCursor;
                    }

                    int index = 0;
                    int totalNotes;
                    do {
                        // Pages of up to 200 notes ordered by update time. The last argument is
                        // true here, while the personal online searches pass false.
                        SearchResult searchResult = SearchUtils.networkSearchNotes(
                                account,
                                false,
                                SearchOrder.UPDATED.getValue(),
                                index,
                                200,
                                queryString, null, true).blockingGet();

                        if (searchResult == null) {
                            // A null page returns null at once, even if earlier pages were already
                            // stored.
                            return null;
                        }
                        ContentValues values = new ContentValues();
                        if (index == 0) {
                            // Only the first page carries the searched words.
                            List<String> searchedWords = searchResult.getSearchedWords();

                            StringBuilder buffer = null;
                            if (searchedWords != null && searchedWords.size() > 0) {
                                String firstWord = searchedWords.get(0);
                                buffer = new StringBuilder();
                                buffer.append(firstWord);
                                for (int i = 1; i < searchedWords.size(); i++) {
                                    String word = searchedWords.get(i);
                                    buffer.append("\n");
                                    buffer.append(word);
                                }
                            }

                            values.put("grammar", queryString);
                            values.put("type", Integer.valueOf(SearchType.SEARCH.getValue()));

                            if (!SearchUtils.hasDateFilter(queryString)) {
                                // Business definitions store usn 1 rather than an account usn, so
                                // the usn > 0 lookup above accepts them. Date-filtered searches
                                // store 0 and are never reused.
                                values.put("usn", Integer.valueOf(1));
                            } else {
                                values.put("usn", Integer.valueOf(0));
                            }
                            values.put("linked_notebook_guid", "LINKED_NOTEBOOK_GUID_BUSINESS");

                            if (buffer != null) {
                                values.put("words", buffer.toString());
                            }

                            // The returned row id, or -1 on a failed insert, is boxed into
                            // searchId and used for every result row and for the final query.
                            searchId = db.insert("search_definitions", null, values);
                            usn = 0;
                        }
                        List<Note> notes = searchResult.getNotes();
                        int notesCount = notes == null ? 0 : notes.size();
                        index += notesCount;

                        totalNotes = searchResult.getTotalNotes();
                        if (notesCount == 0) {
                            // An empty page ends the paging, as index would not move on.
                            break;
                        }

                        if (notesCount > 0) {
                            db.beginTransaction();
                            // maxUsn tracks the highest note usn on this page and is copied back
                            // into usn after the transaction.
                            int maxUsn = usn;
                            try {
                                for (Note note : notes) {
                                    int noteUsn = note.getUpdateSequenceNum();
                                    if (noteUsn > maxUsn) {
                                        maxUsn = noteUsn;
                                    }

                                    values.clear();
                                    values.put("search_def_id", searchId);
                                    values.put("guid", note.getGuid());
                                    db.insert("search_results", null, values);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception ex) {
                                LOG.error(ex.toString(), ex);
                            } finally {
                                db.endTransaction();
                            }
                            usn = maxUsn;
                        }
                    } while (index < totalNotes);
                    LOG.info("srch searchInBusiness()::Retrieved " + totalNotes + " results.", null);
                }

                // The definition id is written into the subquery as a quoted literal rather than
                // bound, so selectionArgs only has to cover the caller's selection.
                String queryWhere = "SELECT guid FROM search_results WHERE search_def_id='" + searchId + "'";

                // The caller's selection, if any, is ANDed in front of the result-guid and
                // active-note conditions.
                String savedSelection = selection == null
                        ? "linked_notes.guid IN (" + queryWhere + ") AND linked_notes.is_active=1 "
                        : selection + " AND linked_notes.guid IN (" + queryWhere + ") AND linked_notes.is_active=1 ";

                String table = "linked_notes";
                if (projection != null) {
                    NoteQueryHelper.QueryProjection projData = NoteQueryHelper.buildNoteProjection(null, projection, true);
                    columns = projData.projection;
                    String tables = projData.tables;
                    if (tables != null) {
                        table = tables;
                    }
                }

                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables(table);

                String query = builder.buildQuery(columns, savedSelection, groupBy, null, sortOrder, limit);
                // The offset is escaped with sqlEscapeString before being appended after the LIMIT
                // clause produced by buildQuery.
                return db.rawQuery(offset != null ? query + " OFFSET " + DatabaseUtils.sqlEscapeString(offset) : query, selectionArgs);
            }
        }

        /**
         * Search in one linked notebook, all on the database scheduler. It pairs the cached
         * definition (or EMPTY_ROW) with the notebook's current usn, decides whether the cache is
         * dirty, refreshes it online if so, may request a sync, then queries that notebook's
         * active linked_notes among the cached guids. The result is cached so subscribers share
         * one run. If the notebook is not in remote_notebooks, the zip fails with that error.
         */
        @Override
        protected Maybe<Cursor> searchInLinkedNotebook2(Context context, final String queryString, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder,
                                                        final String groupBy, final String limit, final String linkedNotebookGuid, final SQLiteDatabase db) {

            DiagnosticReport.logReportEvent(LOG, "srch | searchInLinkedNotebook()::linked Searching", " for: " + queryString);

            // first() falls back to EMPTY_ROW when no definition matches, so the zip always has a
            // row; firstOrError() fails when the notebook row is missing.
            Single searchRowSingle = Single.zip(
                    ProviderQueries.forTable("search_definitions")
                            .columns("_id", "usn")
                            .where("grammar=? AND type =? AND linked_notebook_guid =? AND usn >?")
                            .args(queryString, String.valueOf(SearchType.SEARCH.getValue()), linkedNotebookGuid, String.valueOf(0))
                            .query(db, SearchDefinitionRow.ROW_MAPPER)
                            .subscribeOn(DatabaseSchedulers.forDatabase(db))
                            .first(SearchDefinitionRow.EMPTY_ROW),
                    ProviderQueries.forTable("remote_notebooks")
                            .columns("usn")
                            .whereEquals("guid", linkedNotebookGuid)
                            .query(db, Converter.INTEGER)
                            .subscribeOn(DatabaseSchedulers.forDatabase(db))
                            .firstOrError().doOnError(new Consumer() {
                                @Override
                                public void accept(Object error) throws Exception {
                                    LOG.error("Unable to search linkedNotebook (" + linkedNotebookGuid + "): Not found in db", null);
                                }
                            }),
                    new BiFunction() {
                        @Override
                        public Object apply(Object o, Object o1) throws Exception {
                            SearchDefinitionRow row = (SearchDefinitionRow) o;
                            int notebookUsn = row.notebookUsn = (Integer) o1;
                            long searchId = row.searchId;
                            boolean skippedCached;
                            // The test preference is read only for a current cache hit by a user
                            // who is neither business nor premium.
                            if (searchId != -1L && notebookUsn <= row.cachedUsn
                                    && !AccountUtils.features().isBusinessUser()
                                    && !AccountUtils.features().isPremiumUser()) {
                                skippedCached = AppPrefs.TestPrefs.SKIP_CACHED_SEARCH_RESULTS.getValue();
                                if (skippedCached) {
                                    LOG.debug("searchInLinkedNotebook(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference", null);
                                }
                            } else {
                                skippedCached = false;
                            }
                            // Example: cached usn 50 with notebook usn 55 is dirty; cached 55 with
                            // notebook 55 is clean unless the preference forced a skip; a searchId
                            // of -1 is always dirty.
                            row.isDirty = skippedCached || row.searchId == -1L || row.notebookUsn > row.cachedUsn;
                            return row;
                        }
                    })
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object o1) throws Exception {
                            SearchDefinitionRow row = (SearchDefinitionRow) o1;
                            Single rowSingle;
                            if (row.isDirty) {
                                // Same condition as in searchOnlineV2: the paywall check for China
                                // accounts, otherwise a service level at or above PREMIUM. It
                                // chooses between the two online task types.
                                if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()
                                        ? AiPayWallHelper.INSTANCE.shouldShowDeepSearchPayWall()
                                        : AccountUtils.accountManager().getAccount().getAccountInfo().getServiceLevel().getValue() >= ServiceLevel.PREMIUM.getValue()) {
                                    OnlineSearchStoreTask task = new OnlineSearchStoreTask(SearchHelperImpl.this, db, linkedNotebookGuid, row, queryString, row.notebookUsn);
                                    Maybe searchMaybe = RxJavaPlugins.onAssembly(new MaybeFromCallable(task))
                                            .subscribeOn(DatabaseSchedulers.forDatabase(db)).cache();
                                    // MaybeToSingle emits the task's result when it produces one,
                                    // and otherwise the original row, so the pipeline always
                                    // continues with some row.
                                    rowSingle = RxJavaPlugins.onAssembly(new MaybeToSingle(searchMaybe, row));
                                } else {
                                    OnlineSearchTask task = new OnlineSearchTask(SearchHelperImpl.this, db, linkedNotebookGuid, row, queryString, row.notebookUsn);
                                    Maybe searchMaybe = RxJavaPlugins.onAssembly(new MaybeFromCallable(task))
                                            .subscribeOn(DatabaseSchedulers.forDatabase(db)).cache();
                                    rowSingle = RxJavaPlugins.onAssembly(new MaybeToSingle(searchMaybe, row));
                                }
                            } else {
                                LOG.info("Using cached search results.", null);
                                // A clean cache is passed through unchanged, with no network work.
                                rowSingle = RxJavaPlugins.onAssembly(new SingleJust(row));
                            }
                            return rowSingle;
                        }
                    })
                    .map(new Function() {
                        @Override
                        public Object apply(Object o) throws Exception {
                            SearchDefinitionRow row = (SearchDefinitionRow) o;
                            // After any online refresh, a cached usn above the notebook's usn
                            // means the results are ahead of the local copy of that notebook, so a
                            // sync is requested; the row still continues to the cursor step.
                            if (row.cachedUsn > row.notebookUsn) {
                                LOG.info("Search has notes that are not up to date.  Starting sync", null);
                                SyncService.startSync(Evernote.getAppContext(), null, "search notes not upto date," + EvernoteProvider.class.getName());
                            }
                            return row;
                        }
                    })
                    .subscribeOn(DatabaseSchedulers.forDatabase(db));

            Function cursorFunction = new Function() {
                @Override
                public Object apply(Object o1) throws Exception {
                    SearchDefinitionRow row = (SearchDefinitionRow) o1;
                    Maybe<Cursor> cursorMaybe;
                    // Still no definition, for example when the online refresh produced none, so
                    // the Maybe completes empty and searchInLinked2 drops this notebook.
                    if (row.searchId == -1L) {
                        cursorMaybe = Maybe.empty();
                    } else {
                        // The definition id is inlined into the subquery; the notebook guid is
                        // escaped with sqlEscapeString, leaving selectionArgs for the caller's
                        // selection only.
                        String resultGuids = "SELECT guid FROM search_results WHERE search_def_id='" + row.searchId + "'";
                        String selectionPrefix = selection == null ? "" : selection + " AND ";
                        String table = "linked_notes";
                        // Restricts rows to cached result guids, active notes and this linked
                        // notebook. It also joins linked_notes to remote_notebooks by
                        // notebook_guid, which assumes the projected tables include
                        // remote_notebooks.
                        String where = selectionPrefix + "linked_notes.guid IN (" + resultGuids
                                + ") AND linked_notes.is_active= 1 AND linked_notes.notebook_guid=remote_notebooks.notebook_guid AND linked_notes.linked_notebook_guid="
                                + DatabaseUtils.sqlEscapeString(linkedNotebookGuid);
                        String[] columns = projection;
                        if (columns != null) {
                            NoteQueryHelper.QueryProjection projData = NoteQueryHelper.buildNoteProjection(null, columns, true);
                            columns = projData.projection;
                            String tables = projData.tables;
                            if (tables != null) {
                                // search_results is joined only when the projected tables do not
                                // already contain it, so the table is not joined twice.
                                if (!tables.contains("search_results")) {
                                    table = projData.tables
                                            + " LEFT JOIN search_results ON search_results.guid=linked_notes.guid AND search_results.search_def_id='"
                                            + row.searchId + "'";
                                } else {
                                    table = projData.tables;
                                }
                            }
                        }
                        ProviderQueries.TableQueryBuilder cursorQuery = (ProviderQueries.TableQueryBuilder) ProviderQueries.forTable(table).columns(columns)
                                .where(where).args(selectionArgs).orderBy(sortOrder);
                        cursorQuery.groupBy(groupBy);
                        // limit must be numeric: parseInt throws for anything else, which fails
                        // this notebook's Maybe.
                        if (limit != null) cursorQuery.limit(Integer.parseInt(limit));
                        // A query error is handed to LinkedSearchErrorHandler through
                        // onErrorComplete, which decides whether it ends as an empty result
                        // instead of an error.
                        cursorMaybe = cursorQuery.cursor(db).onErrorComplete(new LinkedSearchErrorHandler(this, linkedNotebookGuid)).subscribeOn(DatabaseSchedulers.forDatabase(db));
                    }
                    return cursorMaybe;
                }
            };
            // cache() makes the definition lookup, online refresh and cursor query run once,
            // however many times the result is subscribed.
            Maybe result = RxJavaPlugins.onAssembly(new SingleFlatMapMaybe(searchRowSingle, cursorFunction)).cache();
            return result;
        }
    }

    /**
     * Mutable SQL text plus positional arguments, built up by the append methods and by
     * SearchUtils. The args list must stay in the order in which the ? placeholders appear in sql,
     * because rawQuery binds them by position.
     */
    public static final class SearchQuery {

        /**
         * Query string
         */
        public String sql = "";

        /**
         * Query string arguments
         */
        public ArrayList<String> args = new ArrayList<>();

        /**
         * Copies args into a new array in list order for rawQuery; an empty list gives an empty
         * array.
         */
        public String[] getArgs() {
            String[] array = new String[args.size()];
            args.toArray(array);
            return array;
        }
    }
}
