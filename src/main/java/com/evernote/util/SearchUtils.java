/*
 * Builds offline search SQL, splits search text into terms, and calls the note store for
 * server-side suggestions and note searches. getOfflineSearchQuery sends the grammar string
 * through parseTerms and tokenizeSearch and collects field terms (tag:, source:, resource:,
 * latitude/longitude, created/updated) into a ParsedSearch. It then assembles up to four SELECT
 * groups (tag names, notebook names, linked notebook names, note titles) with the private build*
 * helpers and joins them with UNION. Every group appends its bind values to one shared list in the
 * order its placeholders appear, and the groups are built in the order the UNION lists them, so
 * values and placeholders stay aligned. The CJK helpers and text normalizers are independent and
 * share only the static patterns and stop-word list.
 */
package com.evernote.util;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.model2.NoteFilter;
import app.model2.SearchResult;
import notestore.SearchSuggestionQuery;
import notestore.SearchSuggestions;
import notestore.SearchSuggestionOptions;

import edam.EDAMNotFoundException;
import edam.EDAMUserException;

import app.image.LockState;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.AppPrefs;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncService;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.SearchHelper;

import logging2.Logger2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static; the nested ParsedSearch is created once per getOfflineSearchQuery call,
 * so no search state survives between calls.
 */
public class SearchUtils {
    protected static final Logger2 LOG = Logger2.forTag(SearchUtils.class.getSimpleName());
    /**
     * Matches one term per find(): an optional leading "-", then either a double-quoted phrase
     * (escaped quotes allowed, closing quote optional) or a run of characters that are not
     * separators, control characters, quotes or colons, optionally followed by ":" and a quoted or
     * bare value, then an optional "*". Group 1 is the term itself; dashes right after a closing
     * quote or a "*" are consumed outside it. Whitespace never matches and only separates terms.
     */
    private static final Pattern TERM_PATTERN = Pattern.compile("(-?((\"((\\\\\")|[^\"])*\"?)|([^\\p{Z}\\p{C}\":]+(:((\"((\\\\\")|[^\"])*\"?)|([^\\p{Z}\\p{C}\":]*)))?\\*?)))-*");
    /**
     * Anchored at the start: an optional "-", a letter, then letters or digits, then ":". So
     * "tag:x" and "-created:day" match, while "\"tag:x\"" (starts with a quote) and "2tag:x"
     * (starts with a digit) do not.
     */
    private static final Pattern FIELD_PATTERN = Pattern.compile("^-?[A-Za-z][A-Za-z0-9]*:");
    /**
     * Lower-case words that tokenizeSearch leaves without a trailing "*"; the check uses the
     * lower-cased term, so "The" counts too. The unmodifiable wrapper keeps the shared public list
     * read-only.
     */
    public static final List<String> STOP_WORDS = Collections.unmodifiableList(Arrays.asList("a", "an", "and", "are", "as", "at", "be", "but", "by", "for", "if", "in", "into", "is", "it", "no", "not", "of", "on", "or", "such", "that", "the", "their", "then", "there", "these", "they", "this", "to", "was", "will", "with"));

    /**
     * Collapses runs of whitespace and surrounds every CJK character with spaces.
     */
    @NonNull
    public static StringBuilder separateCjkChars(@NonNull StringBuilder text) {
        int MAX = text.length();
        StringBuilder tokenizedTerm = new StringBuilder();
        // Starts true so leading whitespace is dropped entirely and a CJK character at the very
        // start gets no space before it. Trace: "a  b中c" becomes "a b 中 c"; the second space is
        // skipped and "中" gets one space on each side.
        boolean lastCharWhitespace = true;
        for (int i = 0; i < MAX; i++) {
            char codePoint = text.charAt(i);
            // U+00A0 is added by hand because Character.isWhitespace returns false for the
            // non-breaking space.
            boolean isWhitespace = Character.isWhitespace(codePoint) ||
                    (codePoint == '\u00a0');
            // Only the first whitespace char of a run is kept, copied as-is, so a tab stays a tab;
            // one trailing whitespace char survives, e.g. "a " stays "a ".
            if (isWhitespace && lastCharWhitespace) {
                continue;
            }
            // Each CJK char becomes its own space-delimited token. The space after it is omitted
            // when it is the last char of input, and lastCharWhitespace becomes true so whitespace
            // that follows is dropped instead of doubling the inserted space.
            if (isCjkCodePoint(codePoint)) {
                if (!lastCharWhitespace) {
                    tokenizedTerm.append(" ");
                }
                tokenizedTerm.append(codePoint);

                if (i + 1 < MAX) {
                    tokenizedTerm.append(" ");
                }
                lastCharWhitespace = true;
            } else {
                tokenizedTerm.append(codePoint);
                lastCharWhitespace = isWhitespace;
            }
        }
        // A new builder is returned; the argument is only read.
        return tokenizedTerm;
    }

    /**
     * Four placeholders in fixed order: minimum latitude, maximum latitude, minimum longitude,
     * maximum longitude, both bounds inclusive; callers bind the sorted values in exactly that
     * order.
     */
    private static String buildLocationClause(boolean linkedNotebook) {
        String noteTable = (linkedNotebook) ? "linked_notes" : "notes";
        return StringUtils.join("", noteTable, ".", "latitude", " >= ? AND ", noteTable, ".", "latitude", " <= ? AND ", noteTable, ".", "longitude", " >= ? AND ", noteTable, ".", "longitude", " <= ? ");
    }

    /**
     * The guid column is named differently in each notebook table: local notes match
     * notebooks.guid, linked notes match remote_notebooks.notebook_guid. Must be appended before
     * any WHERE text.
     */
    private static String buildNotebookJoin(boolean linkedNotebook) {
        String notebookTable = (linkedNotebook) ? "remote_notebooks" : "notebooks";
        String noteTable = (linkedNotebook) ? "linked_notes" : "notes";
        String notebookColumnGuid = (linkedNotebook) ? "notebook_guid" : "guid";
        return StringUtils.join("", " JOIN ", notebookTable, " ON (", noteTable, ".", "notebook_guid", " = ", notebookTable, ".", notebookColumnGuid, ") ");
    }

    /**
     * Opens the WHERE clause itself, so it must be the first condition of a SELECT; callers then
     * set whereClauseOpened and bind the notebook guid.
     */
    private static String buildNotebookWhere(boolean linkedNotebook) {
        String notebookTable = (linkedNotebook) ? "remote_notebooks" : "notebooks";
        String notebookColumnGuid = (linkedNotebook) ? "notebook_guid" : "guid";
        return StringUtils.join("", " WHERE ", notebookTable, ".", notebookColumnGuid, " = ?");
    }

    /**
     * Returns one SQL string plus its bind args for the suggestion list. searchBoxQuery is matched
     * as a substring; searchGrammarString only narrows the groups. Tags are built when the grammar
     * has no tag: term, notebooks when no notebookGuid is given and not business, linked notebook
     * names when linked with no notebookGuid, note titles whenever the box query is non-empty. An
     * empty box query builds no group at all.
     */
    public static SearchHelper.SearchQuery getOfflineSearchQuery(Account2 account, String searchBoxQuery, String notebookGuid, String searchGrammarString, boolean isBiz, boolean isLinked, boolean sort) {
        // SQL debug logging runs only outside offline mode; the diagnostic event below is logged
        // either way.
        boolean verboseLogging = !Evernote.isOfflineMode();
        StringBuilder debugMsgBld = new StringBuilder("searchBoxQuery:").append(searchBoxQuery)
                .append(" notebookGuid:").append(notebookGuid)
                .append(" searchGrammar:").append(searchGrammarString)
                .append(" isLinked?:").append(isLinked)
                .append(" isBusiness?:").append(isBiz);
        String fn = "getOfflineSearchQuery()";
        DiagnosticReport.logReportEvent(LOG, fn, debugMsgBld.toString());

        // The return value for this method, the SearchQuery object that
        // describes the desired SQL statement and its bind-arguments.
        SearchHelper.SearchQuery searchQuery = new SearchHelper.SearchQuery();

        //--------------------------------------------------------------------
        // Parse the search grammar string to extract the optional fields
        // that are included in the query.
        //--------------------------------------------------------------------
        ParsedSearch parsedSearch = new ParsedSearch();
        // parseTerms adds "*" only to plain words, never to terms containing ":", so field terms
        // reach the checks below unchanged apart from quote stripping. Plain words and quoted
        // phrases are ignored here.
        List<String> searchTerms = parseTerms(searchGrammarString);
        for (String searchTerm : searchTerms) {
            //--------------------------------------------
            // Only bother with stuff that has a field.
            //--------------------------------------------
            if (hasFieldQualifier(searchTerm)) {
                //----------------------------------------------------
                // Strip quotes.
                //----------------------------------------------------
                searchTerm = searchTerm.replace("\"", "").trim();

                //----------------------------------------------------
                // Tag
                //----------------------------------------------------
                if (searchTerm.startsWith("tag:")) {
                    // "tag:" is 4 characters; tag:"my work" becomes "tag:my work" after quote
                    // stripping and adds "my work". Each tag: term adds an entry, duplicates
                    // included.
                    parsedSearch.tags.add(searchTerm.substring(4).trim());
                    continue;
                }

                //----------------------------------------------------
                // Latitude
                //----------------------------------------------------
                if (searchTerm.startsWith("latitude:")) {
                    // "latitude:" is 9 characters. A value Double.parseDouble cannot read throws
                    // NumberFormatException, which nothing in this method catches, so it reaches
                    // the caller.
                    parsedSearch.latitudes.add(Double.parseDouble(searchTerm.substring(9).trim()));
                    continue;
                }

                //----------------------------------------------------
                // -Latitude (negated latitude)
                //----------------------------------------------------
                if (searchTerm.startsWith("-latitude:")) {
                    // The longer prefix (10 characters) skips the minus sign; the value joins the
                    // same list as latitude: terms.
                    parsedSearch.latitudes.add(Double.parseDouble(searchTerm.substring(10).trim()));
                    continue;
                }

                //----------------------------------------------------
                // Longitude
                //----------------------------------------------------
                if (searchTerm.startsWith("longitude:")) {
                    // "longitude:" is 10 characters; parsing behaves as for latitude.
                    parsedSearch.longitudes.add(Double.parseDouble(searchTerm.substring(10).trim()));
                    continue;
                }

                //----------------------------------------------------
                // -Longitude (negated longitude)
                //----------------------------------------------------
                if (searchTerm.startsWith("-longitude:")) {
                    // 11-character prefix for the negated form; the value joins the same list as
                    // longitude: terms.
                    parsedSearch.longitudes.add(Double.parseDouble(searchTerm.substring(11).trim()));
                    continue;
                }

                //----------------------------------------------------
                // Updated / created (includes positive and negative forms)
                //----------------------------------------------------
                if (searchTerm.startsWith("updated:") ||
                        searchTerm.startsWith("-updated:") ||
                        searchTerm.startsWith("-created:") ||
                        searchTerm.startsWith("created:")
                ) {
                    // Only the last date term is kept; each later created/updated term replaces an
                    // earlier one. getDateParams reads the sign and the field back from this
                    // string.
                    parsedSearch.dateFilter = searchTerm;
                    continue;
                }

                //----------------------------------------------------
                // Resource mime type
                //----------------------------------------------------
                if (searchTerm.startsWith("resource:")) {
                    // The whole term is searched, so "resource:image/png" and
                    // "resource:image/jpeg" both add the prefix pattern "image%"; a value
                    // containing neither word adds nothing. Image is tested first, so a term
                    // containing both adds only "image%".
                    if (searchTerm.contains("image")) {
                        parsedSearch.mimeTypes.add("image%");
                    } else if (searchTerm.contains("audio")) {
                        parsedSearch.mimeTypes.add("audio%");
                    }

                    continue;
                }

                //----------------------------------------------------
                // Source
                //----------------------------------------------------
                if (searchTerm.startsWith("source:")) {
                    // "source:mobile.*" splits into ["source", "mobile.*"] and adds "mobile.%".
                    // "source:" splits into one element (trailing empty strings are dropped) and
                    // is skipped. With more colons, as in "source:a:b", only "a" is kept.
                    String[] termSplit = searchTerm.split(":");
                    if (termSplit.length < 2) {
                        continue;
                    }
                    // "*" becomes "%" so the value is directly a LIKE pattern.
                    String whatWeWant = termSplit[1].replace("*", "%");

                    parsedSearch.sources.add(whatWeWant);
                    continue;
                }

            }
        }

        //--------------------------------------------------------------------
        // Build the query.
        //--------------------------------------------------------------------
        List bindArgs = new ArrayList();

        // Get output values:
        String[] dateInfo = parsedSearch.getDateParams(isBiz);
        // dateInfo, computed just above, is null when there is no date term or its value did not
        // parse, and the groups then omit the date condition. The mime and source arrays are built
        // once here and reused as bind values by every group; they stay null when empty and are
        // read only behind hasMimeTypes()/hasSources().
        String[] mimeTypes = (parsedSearch.hasMimeTypes()) ? new String[parsedSearch.mimeTypes.size()] : null;
        if (mimeTypes != null) {
            parsedSearch.mimeTypes.toArray(mimeTypes);
        }
        String[] sources = (parsedSearch.hasSources()) ? new String[parsedSearch.sources.size()] : null;
        if (sources != null) {
            parsedSearch.sources.toArray(sources);
        }

        // Get names instead of cluttering the formatting
        boolean isLinkedAndPublic = isLinked || isBiz;
        // isLinked or isBiz switches the tag and title groups and all joins to the linked_*
        // tables; remote notebooks keep their display name in share_name.
        String noteTable = (isLinkedAndPublic) ? "linked_notes" : "notes";
        String tagsTable = (isLinkedAndPublic) ? "linked_tags_table" : "tags_table";
        String notebooksTable = (isLinkedAndPublic) ? "remote_notebooks" : "notebooks";
        String notebookName = (isLinkedAndPublic) ? "share_name" : "name";

        //-------------------------------
        // Tags
        //-------------------------------
        StringBuilder filter1 = null;
        // Tag-name group, skipped when the grammar already restricts tags. Rows carry type 2, the
        // tag name as name and the tag guid as query. Going through the link table to notes lets
        // the note filters below apply; GROUP BY name collapses a tag used on many matching notes
        // to one row.
        if (!parsedSearch.hasTags() && !TextUtils.isEmpty(searchBoxQuery)) {
            String tableTags = (isLinkedAndPublic) ? "linked_tags_table" : "tags_table";
            String linkTable = (isLinkedAndPublic) ? "linked_note_tag" : "note_tag";
            String noteTableForPopularTags = (isLinkedAndPublic) ? "linked_notes" : "notes";
            // sqlEscapeString wraps the value in single quotes, so is_business is the string
            // literal '1' or '0' in the SQL, not a bind arg.
            String isBusinessValue = DatabaseUtils.sqlEscapeString(String.valueOf(isBiz ? 1 : 0));
            String tagsSelect = StringUtils.join("", "SELECT ", DatabaseUtils.sqlEscapeString(String.valueOf(2)), " AS type, ",
                    tableTags, ".", "name", " AS name, ", tableTags, ".", "guid", " AS query, ", isBusinessValue,
                    " AS is_business FROM ", tableTags, " JOIN ", linkTable, " ON (", linkTable, ".", "tag_guid", "=",
                    tableTags, ".", "guid", ") JOIN ", noteTableForPopularTags, " ON (", noteTableForPopularTags, ".",
                    "guid", "=", linkTable, ".", "note_guid", ") ");
            filter1 = new StringBuilder(tagsSelect);

            // Tracks whether " WHERE " has been written so every later condition is prefixed with
            // " AND " instead; each branch that writes a condition must set it.
            boolean whereClauseOpened = false;
            if (parsedSearch.hasMimeTypes()) {
                // Joins come first because no JOIN may follow the WHERE clause.
                filter1.append(buildResourceJoin(isLinkedAndPublic));
            }
            // The notebook condition is the first condition here, so its guid is this group's
            // first bind value.
            if (!TextUtils.isEmpty(notebookGuid)) {
                filter1.append(buildNotebookJoin(isLinkedAndPublic));
                filter1.append(buildNotebookWhere(isLinkedAndPublic));
                bindArgs.add(notebookGuid);
                whereClauseOpened = true;
            }
            // One "source LIKE ?" per source, bound in list order right after the clause is
            // written.
            if (parsedSearch.hasSources()) {
                filter1.append(buildSourceClause(whereClauseOpened, isLinkedAndPublic, parsedSearch.sources.size()));
                Collections.addAll(bindArgs, sources);
                whereClauseOpened = true;
            }
            if (parsedSearch.hasMimeTypes()) {
                // Mime patterns are bound upper-cased, so "image%" is bound as "IMAGE%".
                filter1.append(buildMimeClause(whereClauseOpened, isLinkedAndPublic, parsedSearch.mimeTypes.size()));
                for(String mimeType: mimeTypes){
                    bindArgs.add(mimeType.toUpperCase());
                }
                whereClauseOpened = true;
            }
            // latitude range
            if (parsedSearch.hasLocation()) {
                // Reached only when both a latitude and a longitude were given (hasLocation); one
                // of them alone adds no condition.
                if (whereClauseOpened) {
                    filter1.append(" AND ");
                } else {
                    filter1.append(" WHERE ");
                    whereClauseOpened = true;
                }
                filter1.append(SearchUtils.buildLocationClause(isLinkedAndPublic));

                // Sorting makes get(0) the lower and get(1) the upper bound; a single value is
                // duplicated, so latitude:40 alone binds 40.0 twice and matches only that
                // latitude. With 10, 30 and 20 given, the bounds are 10 and 20. The sort happens
                // in place on the shared lists, so later groups see the same order.
                List<Double> lats = parsedSearch.getSortedLatitudes();
                List<Double> lngs = parsedSearch.getSortedLongitudes();

                bindArgs.add(String.valueOf(lats.get(0)));
                bindArgs.add(String.valueOf(lats.get(1)));
                bindArgs.add(String.valueOf(lngs.get(0)));
                bindArgs.add(String.valueOf(lngs.get(1)));
            }
            // date filter
            if (parsedSearch.hasDate() && dateInfo != null) {
                // The date condition is written inline with its timestamp, e.g. notes.updated >=
                // followed by the millisecond value, and adds no bind arg.
                if (whereClauseOpened) {
                    filter1.append(" AND ");
                } else {
                    filter1.append(" WHERE ");
                    whereClauseOpened = true;
                }
                filter1.append(noteTable).append(".").append(dateInfo[0]).append(dateInfo[1]).append(dateInfo[2]);
            }

            // is_active = 1 appears in every group; this is where WHERE gets opened if no filter
            // above did it.
            if (whereClauseOpened) {
                filter1.append(" AND ");
            } else {
                filter1.append(" WHERE ");
            }
            filter1.append(noteTable).append(".").append("is_active").append(" = 1 AND ");

            // For own notes the NoteQueryHelper format string is filled with the user id of
            // AccountUtils' current account and followed by " AND ", so the LIKE condition can
            // come last.
            if (!isLinkedAndPublic) {
                filter1.append(String.format(NoteQueryHelper.velvitraNotesForUserFilter, AccountUtils.accountManager().getAccount().getUserId()));
                filter1.append(" AND ");
            }

            // The box term is the group's last placeholder, so its bind value is added after all
            // filter values.
            filter1.append(tagsTable).append(".").append("name").append(" LIKE ?");
            filter1.append(" GROUP BY ").append(tagsTable).append(".").append("name");

            // Trimmed and wrapped in %, so " wor " binds "%wor%", a substring match.
            bindArgs.add("%" + searchBoxQuery.trim() + "%");
        }

        //----------------------
        // Notebooks
        //----------------------
        StringBuilder filter2 = null;
        // Notebook-name group (type 3), built only when not inside a notebook and not a business
        // search. Because isBiz is false here, isLinked and isLinkedAndPublic agree, so the table
        // names below match the joins.
        if (TextUtils.isEmpty(notebookGuid) && !TextUtils.isEmpty(searchBoxQuery) && !isBiz) {
            String tableRemoteNotebooks = (isLinked) ? "remote_notebooks" : "notebooks";
            String remoteNotebooksFields = (isLinked) ? "share_name" : "name";
            String noteTableForPopularNotebooks = (isLinked) ? "linked_notes" : "notes";
            String linkableNotebookGuid = (isLinked) ? "notebook_guid" : "guid";
            String isBusinessValue = DatabaseUtils.sqlEscapeString(String.valueOf(isBiz ? 1 : 0));
            String notebooksSelect = StringUtils.join("", "SELECT ", DatabaseUtils.sqlEscapeString(String.valueOf(3)), " AS type, ",
                    tableRemoteNotebooks, ".", remoteNotebooksFields, " AS name, ", tableRemoteNotebooks, ".",
                    linkableNotebookGuid, " AS query, ", isBusinessValue, " AS is_business FROM ", tableRemoteNotebooks,
                    " JOIN ", noteTableForPopularNotebooks, " ON (", noteTableForPopularNotebooks, ".", "notebook_guid",
                    "=", tableRemoteNotebooks, ".", linkableNotebookGuid, ") ");
            filter2 = new StringBuilder(notebooksSelect);

            boolean whereClauseOpened = false;
            if (parsedSearch.hasMimeTypes()) {
                filter2.append(buildResourceJoin(isLinkedAndPublic));
            }
            // The tag condition is the first one in this group, hence false; names are bound
            // upper-cased to match the UPPER(name) IN list.
            if (parsedSearch.hasTags()) {
                filter2.append(buildTagJoin(isLinkedAndPublic));
                filter2.append(buildTagNameClause(false, isLinkedAndPublic, parsedSearch.tags.size()));
                // Non-null because hasTags() was just checked.
                String[] tags = parsedSearch.getTagArray();
                for (String tagName : tags) {
                    bindArgs.add(tagName.toUpperCase());
                }
                whereClauseOpened = true;
            }
            if (parsedSearch.hasSources()) {
                filter2.append(buildSourceClause(whereClauseOpened, isLinkedAndPublic, parsedSearch.sources.size()));
                Collections.addAll(bindArgs, sources);
                whereClauseOpened = true;
            }
            if (parsedSearch.hasMimeTypes()) {
                filter2.append(buildMimeClause(whereClauseOpened, isLinkedAndPublic, parsedSearch.mimeTypes.size()));
                for(String mimeType: mimeTypes){
                    bindArgs.add(mimeType.toUpperCase());
                }
                whereClauseOpened = true;
            }
            // latitude range
            if (parsedSearch.hasLocation()) {
                if (whereClauseOpened) {
                    filter2.append(" AND ");
                } else {
                    filter2.append(" WHERE ");
                    whereClauseOpened = true;
                }
                filter2.append(SearchUtils.buildLocationClause(isLinkedAndPublic));

                List<Double> lats = parsedSearch.getSortedLatitudes();
                List<Double> lngs = parsedSearch.getSortedLongitudes();

                bindArgs.add(String.valueOf(lats.get(0)));
                bindArgs.add(String.valueOf(lats.get(1)));
                bindArgs.add(String.valueOf(lngs.get(0)));
                bindArgs.add(String.valueOf(lngs.get(1)));
            }
            // date filter
            if (parsedSearch.hasDate() && dateInfo != null) {
                if (whereClauseOpened) {
                    filter2.append(" AND ");
                } else {
                    filter2.append(" WHERE ");
                    whereClauseOpened = true;
                }
                filter2.append(noteTable).append(".").append(dateInfo[0]).append(dateInfo[1]).append(dateInfo[2]);
            }

            if (whereClauseOpened) {
                filter2.append(" AND ");
            } else {
                filter2.append(" WHERE ");
            }
            filter2.append(noteTable);
            filter2.append(".").append("is_active").append(" = 1 AND ");
            // The subquery leaves out notes whose notebook guid belongs to a row in notebooks
            // whose locked column equals the LOCKED state.
            filter2.append(noteTable).append(".").append("notebook_guid").append(
                    " IN (SELECT guid FROM notebooks WHERE locked !='" + LockState.LOCKED.getValue() + "' )").append(" AND ");

            if (!isLinkedAndPublic) {
                filter2.append(String.format(NoteQueryHelper.velvitraNotesForUserFilter, AccountUtils.accountManager().getAccount().getUserId()));
                filter2.append(" AND ");
            }

            // Grouped by notebook name, so a notebook with many matching notes yields one row.
            filter2.append(notebooksTable).append(".").append(notebookName).append(" LIKE ?");
            filter2.append(" GROUP BY ").append(notebooksTable).append(".").append(notebookName);

            bindArgs.add("%" + searchBoxQuery.trim() + "%");
        }

        //------------------------------------------
        // Search for the term in linked notebooks
        //------------------------------------------
        StringBuilder filter4 = null;
        if (!TextUtils.isEmpty(searchBoxQuery)) {
            if (TextUtils.isEmpty(notebookGuid) && isLinked) {
                // Linked-notebook group (type 5), only for linked searches outside a notebook.
                // Table names are fixed to the linked side, and is_business is written here as a
                // bare number rather than an escaped string.
                StringBuilder filterHead = new StringBuilder("SELECT 5 AS type, remote_notebooks.share_name AS name, remote_notebooks.notebook_guid AS query, ")
                        .append(String.valueOf(isBiz ? 1 : 0))
                        .append(" AS is_business FROM ")
                        .append("remote_notebooks")
                        .append(" JOIN ");
                filterHead.append("linked_notes").append(" ON (").append("linked_notes").append(".");
                filterHead.append("notebook_guid").append("=").append("remote_notebooks").append(".");
                filter4 = new StringBuilder(filterHead.append("notebook_guid").append(") ").toString());


                boolean whereClauseOpened = false;
                if (parsedSearch.hasMimeTypes()) {
                    filter4.append(buildResourceJoin(true));
                }
                if (parsedSearch.hasTags()) {
                    filter4.append(buildTagJoin(true));
                    filter4.append(buildTagNameClause(false, true, parsedSearch.tags.size()));
                    String[] tags = parsedSearch.getTagArray();
                    for (String tagName : tags) {
                        bindArgs.add(tagName.toUpperCase());
                    }
                    whereClauseOpened = true;
                }
                if (parsedSearch.hasSources()) {
                    filter4.append(buildSourceClause(whereClauseOpened, true, parsedSearch.sources.size()));
                    Collections.addAll(bindArgs, sources);
                    whereClauseOpened = true;
                }
                if (parsedSearch.hasMimeTypes()) {
                    filter4.append(buildMimeClause(whereClauseOpened, true, parsedSearch.mimeTypes.size()));
                    for(String mimeType: mimeTypes){
                        bindArgs.add(mimeType.toUpperCase());
                    }
                    whereClauseOpened = true;
                }
                // latitude range
                if (parsedSearch.hasLocation()) {
                    if (whereClauseOpened) {
                        filter4.append(" AND ");
                    } else {
                        filter4.append(" WHERE ");
                        whereClauseOpened = true;
                    }
                    filter4.append(SearchUtils.buildLocationClause(true));

                    List<Double> lats = parsedSearch.getSortedLatitudes();
                    List<Double> lngs = parsedSearch.getSortedLongitudes();

                    bindArgs.add(String.valueOf(lats.get(0)));
                    bindArgs.add(String.valueOf(lats.get(1)));
                    bindArgs.add(String.valueOf(lngs.get(0)));
                    bindArgs.add(String.valueOf(lngs.get(1)));
                }
                // date filter
                if (parsedSearch.hasDate()) {
                    // The date parameters are computed again for this group, and the condition is
                    // skipped if the value does not parse.
                    String[] dateInfoLinked = parsedSearch.getDateParams(true);
                    if (dateInfoLinked != null) {
                        if (whereClauseOpened) {
                            filter4.append(" AND ");
                        } else {
                            filter4.append(" WHERE ");
                            whereClauseOpened = true;
                        }
                        filter4.append("linked_notes").append(".").append(dateInfoLinked[0]).append(dateInfoLinked[1]).append(dateInfoLinked[2]);
                    }
                }

                if (whereClauseOpened) {
                    filter4.append(" AND ");
                } else {
                    filter4.append(" WHERE ");
                }
                filter4.append("linked_notes").append(".").append("is_active").append(" = 1 AND ");
                // Keeps rows whose sync_mode is 1 or 2 and compares business_id with the account's
                // user id: equal for business searches, not equal otherwise. The id is
                // concatenated into the SQL, not bound.
                filter4.append("sync_mode").append(" IN  (1,2) AND ").append("business_id");
                filter4.append(isBiz ? " = " : " != ")
                        .append(String.valueOf(account.getAccountInfo().getUserId()))
                        .append(" AND ")
                        .append("remote_notebooks");
                filter4.append(".").append("share_name").append(" LIKE ?").append(" GROUP BY ");
                filter4.append("remote_notebooks").append(".").append("share_name");
                // The share_name LIKE placeholder is this group's last one, bound after its filter
                // values.
                bindArgs.add("%" + searchBoxQuery.trim() + "%");
            }
        }

        //---------------
        // Titles
        // find all notes with the term in the title
        //---------------
        StringBuilder filter3 = null;
        // Title group (type 6), built whenever the box query is non-empty, inside or outside a
        // notebook. All joins (resources, notebook, tags) are appended before the first condition,
        // because a JOIN after WHERE would be invalid SQL.
        if (!TextUtils.isEmpty(searchBoxQuery)) {
            String isBusinessValue = DatabaseUtils.sqlEscapeString(String.valueOf(isBiz ? 1 : 0));
            String noteFields = StringUtils.join("", "SELECT ", DatabaseUtils.sqlEscapeString(String.valueOf(6)), " AS type, ",
                    noteTable, ".", "title", " AS name, ", noteTable, ".", "guid", " AS query, ", isBusinessValue,
                    " AS is_business FROM ", noteTable);
            filter3 = new StringBuilder(noteFields);

            boolean whereClauseOpened = false;
            if (parsedSearch.hasMimeTypes()) {
                filter3.append(buildResourceJoin(isLinkedAndPublic));
            }
            if (!TextUtils.isEmpty(notebookGuid)) {
                filter3.append(buildNotebookJoin(isLinkedAndPublic));
            }
            if (parsedSearch.hasTags()) {
                filter3.append(buildTagJoin(isLinkedAndPublic));
            }

            // The notebook condition goes first so its guid is this group's first bind value; the
            // tag clause then continues with AND.
            if (!TextUtils.isEmpty(notebookGuid)) {
                filter3.append(buildNotebookWhere(isLinkedAndPublic));
                bindArgs.add(notebookGuid);
                whereClauseOpened = true;
            }
            if (parsedSearch.hasTags()) {
                // Unlike the other groups, the tag clause may follow the notebook condition, so
                // whereClauseOpened is passed through.
                filter3.append(buildTagNameClause(whereClauseOpened, isLinkedAndPublic, parsedSearch.tags.size()));
                String[] tags = parsedSearch.getTagArray();
                for (String tagName : tags) {
                    bindArgs.add(tagName.toUpperCase());
                }
                whereClauseOpened = true;
            }
            if (parsedSearch.hasSources()) {
                filter3.append(buildSourceClause(whereClauseOpened, isLinkedAndPublic, parsedSearch.sources.size()));
                Collections.addAll(bindArgs, sources);
                whereClauseOpened = true;
            }
            if (parsedSearch.hasMimeTypes()) {
                filter3.append(buildMimeClause(whereClauseOpened, isLinkedAndPublic, parsedSearch.mimeTypes.size()));
                for(String mimeType: mimeTypes){
                    bindArgs.add(mimeType.toUpperCase());
                }
                whereClauseOpened = true;
            }
            // latitude range
            if (parsedSearch.hasLocation()) {
                if (whereClauseOpened) {
                    filter3.append(" AND ");
                } else {
                    filter3.append(" WHERE ");
                    whereClauseOpened = true;
                }
                filter3.append(SearchUtils.buildLocationClause(isLinkedAndPublic));

                List<Double> lats = parsedSearch.getSortedLatitudes();
                List<Double> lngs = parsedSearch.getSortedLongitudes();

                bindArgs.add(String.valueOf(lats.get(0)));
                bindArgs.add(String.valueOf(lats.get(1)));
                bindArgs.add(String.valueOf(lngs.get(0)));
                bindArgs.add(String.valueOf(lngs.get(1)));
            }
            // date filter
            if (parsedSearch.hasDate() && dateInfo != null) {
                if (whereClauseOpened) {
                    filter3.append(" AND ");
                } else {
                    filter3.append(" WHERE ");
                    whereClauseOpened = true;
                }
                filter3.append(noteTable).append(".").append(dateInfo[0]).append(dateInfo[1]).append(dateInfo[2]);
            }

            if (whereClauseOpened) {
                filter3.append(" AND ");
            } else {
                filter3.append(" WHERE ");
            }
            filter3.append(noteTable).append(".").append("is_active").append(" = 1 AND ");
            filter3.append(noteTable).append(".").append("notebook_guid")
                    .append(" IN (SELECT guid FROM notebooks WHERE locked !='" + LockState.LOCKED.getValue() + "' )")
                    .append(" AND ");

            if (!isLinkedAndPublic) {
                filter3.append(String.format(NoteQueryHelper.velvitraNotesForUserFilter, AccountUtils.accountManager().getAccount().getUserId()));
                filter3.append(" AND ");
            }

            // Grouped by title, so notes sharing a title give one row.
            filter3.append(noteTable).append(".").append("title").append(" LIKE ?");
            filter3.append(" GROUP BY ").append(noteTable).append(".").append("title");
            bindArgs.add("%" + searchBoxQuery.trim() + "%");
        }

        //-------------
        // Construct search query to request all these "groups"
        //-------------
        searchQuery.sql = StringUtils.join(" UNION "
                , toStringOrNull(filter1)
                , toStringOrNull(filter2)
                , toStringOrNull(filter4)
                , toStringOrNull(filter3));

        // Sorting by the type literal lists tags (2), notebooks (3), linked notebooks (5), then
        // titles (6).
        if (sort) {
            searchQuery.sql = new StringBuilder().append(searchQuery.sql).append(" ORDER BY type").toString();
        }

        // bindArgs was filled in build order tags, notebooks, linked notebooks, titles, the same
        // order as the SELECTs in the UNION above, so every value lands on its placeholder. Adding
        // a group or reordering the UNION requires both orders to stay identical.
        searchQuery.args.addAll(bindArgs);

        if (verboseLogging) {
            LOG.debug("tagsFilter:" + toStringOrNull(filter1), null);
            LOG.debug("notebookFilter:" + toStringOrNull(filter2), null);
            LOG.debug("linkedFilter:" + toStringOrNull(filter4), null);
            LOG.debug("noteTitleFilter:" + toStringOrNull(filter3), null);
            LOG.debug("getOfflineSearchQuery() searchQuery: " + searchQuery.sql + "\n", null);
        }
        return searchQuery;
    }

    /**
     * Joins resources to their note by note_guid; a note with several resources yields several
     * rows before GROUP BY collapses them.
     */
    private static String buildResourceJoin(final boolean linkedNotebook) {
        String resourceTable = (linkedNotebook) ? "linked_resources" : "resources";
        String noteTable = (linkedNotebook) ? "linked_notes" : "notes";
        return StringUtils.join("", " JOIN ", resourceTable, " ON (", resourceTable, ".", "note_guid", "=", noteTable, ".", "guid", ") ");
    }

    /**
     * Writes one "mime LIKE ?" per pattern joined by OR; two patterns with whereClauseOpened false
     * give " WHERE resources.mime LIKE ? OR resources.mime LIKE ? ". The caller binds exactly
     * numMimeTypes values; with zero only the prefix is returned.
     */
    private static String buildMimeClause(final boolean whereClauseOpened, final boolean linkedNotebook, final int numMimeTypes) {
        StringBuilder filter = new StringBuilder();
        if (whereClauseOpened) {
            filter.append(" AND ");
        } else {
            filter.append(" WHERE ");
        }

        for (int i = 0; i < numMimeTypes; ++i) {
            if (linkedNotebook) {
                filter.append("linked_resources").append(".").append("mime");
            } else {
                filter.append("resources").append(".").append("mime");
            }

            filter.append(" LIKE ? ");
            if (i < (numMimeTypes - 1)) {
                filter.append("OR ");
            }
        }

        return filter.toString();
    }

    /**
     * Same shape as buildMimeClause but on the note's source column; the caller binds numSources
     * values in list order.
     */
    private static String buildSourceClause(final boolean whereClauseOpened, final boolean linkedNotebook, final int numSources) {
        StringBuilder filter = new StringBuilder();
        if (whereClauseOpened) {
            filter.append(" AND ");
        } else {
            filter.append(" WHERE ");
        }

        for (int i = 0; i < numSources; ++i) {
            if (linkedNotebook) {
                filter.append("linked_notes").append(".").append("source");
            } else {
                filter.append("notes").append(".").append("source");
            }

            filter.append(" LIKE ? ");
            if (i < (numSources - 1)) {
                filter.append("OR ");
            }
        }

        return filter.toString();
    }

    /**
     * Lets a group that was not built pass through as null to the UNION join and the debug log.
     */
    private static String toStringOrNull(final StringBuilder sb) {
        return sb == null ? null : sb.toString();
    }

    /**
     * Two joins: notes to the link table by note_guid, then the link table to the tag table by
     * tag_guid, so tag names become usable in conditions.
     */
    private static String buildTagJoin(final boolean linkedNotebook) {
        String tag = (linkedNotebook) ? "linked_note_tag" : "note_tag";
        String noteTable = (linkedNotebook) ? "linked_notes" : "notes";
        String tagTable = (linkedNotebook) ? "linked_tags_table" : "tags_table";

        return StringUtils.join("", " JOIN ", tag, " ON (", tag, ".", "note_guid", "=", noteTable, ".", "guid", ") JOIN ", tagTable, " ON (", tagTable, ".", "guid", "=", tag, ".", "tag_guid", ") ");
    }

    /**
     * numTags = 3 gives " WHERE  UPPER(tags_table.name) IN (?,?,?) ". The loop writes numTags - 1
     * "?," and the last "?" is appended after it, so at least one placeholder is always written.
     */
    private static String buildTagNameClause(final boolean whereClauseOpened, final boolean linkedNotebook, final int numTags) {
        String tagTable = (linkedNotebook) ? "linked_tags_table" : "tags_table";

        StringBuilder filter = new StringBuilder();
        if (whereClauseOpened) {
            filter.append(" AND ");
        } else {
            filter.append(" WHERE ");
        }

        // UPPER(tag.name) IN (?, ?)
        filter.append(" UPPER(").append(tagTable).append(".").append("name").append(") IN (");
        for (int i = 0; i < numTags - 1; ++i) {
            filter.append("?,");
        }

        filter.append("?) ");
        return filter.toString();
    }

    /**
     * Returns true if the string contains at least one Chinese, Japanese or Korean character.
     */
    public static boolean containsCjk(String tokenizedTerms) {
        // Null or empty input returns false.
        if (TextUtils.isEmpty(tokenizedTerms)) {
            return false;
        }
        for (int i = 0; i < tokenizedTerms.length(); ++i) {
            // Each char is tested alone, so a character outside the Basic Multilingual Plane
            // arrives as two surrogate values, which lie outside every listed range.
            int codepoint = tokenizedTerms.charAt(i);
            if (isCjkCodePoint(codepoint)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Inclusive [from, to] pairs, sorted ascending and not overlapping; isCjkCodePoint relies on
     * this order to stop early.
     */
    static final int[][] SCRIPT_RANGES = {{0x1100, 0x11FF}, {0x2E80, 0x312F}, {0x3130, 0x31BF}, {0x31F0, 0x9FFF}, {0xA960, 0xA97F}, {0xAC00, 0xD7FF}, {0xF900, 0xFAFF}, {0xFE30, 0xFE4F}, {0xFF61, 0xFFDC}};

    /**
     * Walks the ranges in order and returns false as soon as the value lies below a range's start,
     * since no later range can hold it. 0x0041 returns false at the first pair; 0x3000 passes the
     * first pair and falls inside {0x2E80, 0x312F}, returning true.
     */
    public static boolean isCjkCodePoint(int codePoint) {
        for (int[] pair : SCRIPT_RANGES) {
            int fromIndex = pair[0];
            if (codePoint < fromIndex) {
                return false;
            }

            int toIndex = pair[1];
            if (codePoint >= fromIndex && codePoint <= toIndex) {
                return true;
            }
        }

        return false;
    }

    public static boolean isOfflineSearchEnabled() {
        android.content.SharedPreferences appPrefs = AppPreferences.getAppPreferences(Evernote.getAppContext());
        // Defaults to true when the preference has never been written.
        return appPrefs.getBoolean("ENABLE_OFFLINE_SEARCH", true);
    }

    /**
     * Does the provided string contain simple "key:"-like anchored at 0 that would suggest it's a field-restricted search string.
     */
    public static boolean hasFieldQualifier(String string) {
        // find() with the ^ anchor only checks the start of the string; see FIELD_PATTERN.
        return FIELD_PATTERN.matcher(string).find();
    }

    /**
     * Returns true if the search words contain a "created:" or "updated:" filter.
     */
    public static boolean hasDateFilter(String words) {
        // The tokenizer never stars a term containing ":", so date terms arrive intact. Only
        // positive forms count: "-created:day" starts with "-" and does not match.
        List<String> candidates = tokenizeSearch(words, true/*add wildcard*/);

        for (String candidate : candidates) {
            if (candidate.startsWith("created:") || candidate.startsWith("updated:")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches for notes on the server.
     *
     * @param linkedNotebookInfo    null to search for own notes, otherwise notes info of another user
     * @param query                 the search words
     */
    public static io.reactivex.Maybe<SearchResult> networkSearchNotes(Account2 account,
                                                         boolean isLinked,
                                                         int limit,
                                                         int offset,
                                                         int totalLimit,
                                                         String query,
                                                         LinkedNotebookInfo linkedNotebookInfo,
                                                         boolean isBiz) {
        DiagnosticReport.logReportEvent(LOG, "networkSearch()::linkedNotebookInfo=" + linkedNotebookInfo, "::words=" + query);
        // Returns an empty Maybe without contacting the server only when all three hold: not
        // premium, debug features off, and the failAtNetworkSearches test preference set.
        if (!AccountUtils.features().isPremiumUser() && !AccountUtils.features().isDebugFeatureEnabled() &&
                AppPrefs.TestPrefs.failAtNetworkSearches.getValue()) {
            LOG.debug("networkSearch(): filed because of FAIL_AT_NETWORK_SEARCHES preference", null);
            return io.reactivex.Maybe.empty();
        }

        // fromCallable defers the NetworkSearchTask until subscription, so the network call runs
        // on whichever scheduler the subscriber uses.
        return io.reactivex.Maybe.<SearchResult>fromCallable((new NetworkSearchTask(isLinked, limit,
                query, account, linkedNotebookInfo, offset, totalLimit, isBiz)));
    }


    /**
     * This method gets the Search Suggestions from the server for the given query
     */
    public static SearchSuggestions fetchSearchSuggestions(Account2 account, @NonNull String query,
                                                            String notebookGuid, String searchGrammarString,
                                                            boolean isBiz){
            // Stays null on every failure path, so a null return means no account or an error that
            // was logged.
            SearchSuggestions searchSuggestions = null;
            final NoteFilter filter;
            if (account == null) {
                return null;
            }
            String linkedNotebookGuid = null;
            // The provider's linked guid is used when there is one; if not, but the guid names a
            // remote notebook, the guid itself is treated as linked.
            if (notebookGuid != null) {
                linkedNotebookGuid = account.getNoteStoreProvider().getLinkedNotebookGuid(notebookGuid);
                if (linkedNotebookGuid == null && account.getNoteStoreProvider().isRemoteNotebook(notebookGuid)) {
                    linkedNotebookGuid = notebookGuid;
                }
            }

            // Link info is looked up only when a linked guid was resolved; without it the business
            // or personal session is used.
            LinkedNotebookInfo linkedNotebookInfo = linkedNotebookGuid != null ? account.getNoteStoreProvider().getLinkedNotebookLinkInfo(linkedNotebookGuid) : null;
            if(!Evernote.isOfflineMode()) {
                LOG.debug("networkSearch()::query=" + query
                        + (linkedNotebookInfo == null ? "" : "::linkedNotebookInfo=" + linkedNotebookInfo.toString()), null);
                LOG.debug("notebookGuid: " + notebookGuid, null);
                LOG.debug("searchGrammarString: " + searchGrammarString, null);
                LOG.debug("isBusiness: " + isBiz, null);
            }
            SearchSuggestionQuery searchSuggestionRequest;
            filter = new NoteFilter();
            // A guid equal to "XYZ" is not put on the filter here.
            if (notebookGuid != null && !TextUtils.equals(notebookGuid, "XYZ")) {
                LOG.debug("Setting the notebookGuid in the filter", null);
                filter.setNotebookGuid(notebookGuid);
            }

            // Set the words
            if (searchGrammarString != null) {
                LOG.debug("Setting the search grammar as the filter words", null);
                filter.setWords(searchGrammarString);
            }

            filter.setTimeZone(TimeZone.getDefault().getID());
            filter.setInactive(false);

            searchSuggestionRequest = new SearchSuggestionQuery();
            searchSuggestionRequest.setContextFilter(filter);
            searchSuggestionRequest.setPrefix(query);
            SearchSuggestionOptions suggestionOptions = new SearchSuggestionOptions();
            // At most four type-ahead suggestions are requested.
            suggestionOptions.setMaxTypeAheadSuggestions(4);
            NoteStoreConnection noteStoreConnection = null;
            try {
                // Session choice: linked notebook first, then business, then personal; each branch
                // stores its connection so the finally block can close it.
                EvernoteSession session = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo());
                if (linkedNotebookInfo != null) {
                    // For linked notebooks the guid is set again without the check above, and the
                    // request goes through that notebook's own session.
                    filter.setNotebookGuid(notebookGuid);
                    BaseSession linkedNotebookSession = session.getLinkedNotebookSession(
                            Evernote.getAppContext(), linkedNotebookInfo.linkedNotebook
                    );
                    noteStoreConnection = linkedNotebookSession.getSyncConnection();
                    searchSuggestions = linkedNotebookSession.findSearchSuggestions(
                            noteStoreConnection, searchSuggestionRequest, suggestionOptions
                    );
                } else if (isBiz) {
                    BaseSession sess = session.getBusinessSession(Evernote.getAppContext());
                    noteStoreConnection = sess.getSyncConnection();
                    searchSuggestions = sess.findSearchSuggestions(noteStoreConnection, searchSuggestionRequest, suggestionOptions);
                } else {
                    noteStoreConnection = session.getSyncConnection();
                    searchSuggestions = session.findSearchSuggestions(noteStoreConnection, searchSuggestionRequest, suggestionOptions);
                }
            } catch (EDAMUserException e) {
                // Each catch only logs, so the method returns null instead of throwing.
                LOG.error("Error Code: " + e.getErrorCode(), null);
                LOG.error("Parameter: " + e.getParameter(), null);
                LOG.error("networkSearch()::error: ", e);
            } catch (EDAMNotFoundException e) {
                LOG.error("Identifier: " + e.getIdentifier(), null);
                LOG.error("Key: " + e.getKey(), null);
                LOG.error("networkSearch()::error: ", e);
            } catch (Exception e) {
                LOG.error("networkSearch()::error, " + (linkedNotebookInfo == null ? "" : linkedNotebookInfo.linkedNotebook.getGuid()), e);
                // A revoked-access error is additionally reported to SyncService.
                if (SyncService.isRevokedException(e)) {
                    SyncService.reportRevoked(Evernote.getAppContext(), null, "linkednotebook revoked(6), " + SearchUtils.class.getName());
                }
            } finally {
                // Closed whether or not the call succeeded; still null if getting the session
                // failed first.
                if (noteStoreConnection != null) {
                    noteStoreConnection.close();
                }
            }
        return searchSuggestions;
    }
    /**
     * Searches for notes on the server.
     *
     * @param linkedNotebookInfo    null to search for own notes, otherwise notes info of another user
     * @param query                 the search words
     */
    public static io.reactivex.Maybe<SearchResult> networkSearchResults(Account2 account,
                                                           boolean isLinked,
                                                           int limit,
                                                           int offset,
                                                           int totalLimit,
                                                           String query,
                                                           LinkedNotebookInfo linkedNotebookInfo,
                                                           boolean isBiz) {
        // Same gate as networkSearchNotes; the only difference is that NetworkSearchV3Task runs on
        // subscription.
        DiagnosticReport.logReportEvent(LOG, "networkSearch()::linkedNotebookInfo=" + linkedNotebookInfo, "::words=" + query);
        if (!AccountUtils.features().isPremiumUser() && !AccountUtils.features().isDebugFeatureEnabled() &&
                AppPrefs.TestPrefs.failAtNetworkSearches.getValue()) {
            LOG.debug("networkSearch(): filed because of FAIL_AT_NETWORK_SEARCHES preference", null);
            return io.reactivex.Maybe.empty();
        }
        return io.reactivex.Maybe.<SearchResult>fromCallable((new NetworkSearchV3Task(isLinked, limit,
                query, account, linkedNotebookInfo, offset, totalLimit, isBiz)));
    }

    /**
     * Field filters taken from the search grammar by getOfflineSearchQuery and read while its SQL
     * is built.
     */
    public static class ParsedSearch {
        //-----------------------------
        // searchGrammarString search
        //-----------------------------
        public ArrayList<String> tags = new ArrayList<String>();
        /**
         * The last created/updated term as written, sign included and quotes removed; null until
         * one is seen.
         */
        public String dateFilter;

        /**
         * Every latitude or longitude value given is kept; only the two smallest of each are
         * bound.
         */
        public ArrayList<Double> latitudes = new ArrayList<Double>(2);
        public ArrayList<Double> longitudes = new ArrayList<Double>(2);

        /**
         * LIKE patterns: mime prefixes such as "image%", and sources with "*" already turned into
         * "%".
         */
        public ArrayList<String> mimeTypes = new ArrayList<String>();
        public ArrayList<String> sources = new ArrayList<String>();

        public boolean hasTags() {
            return !tags.isEmpty();
        }

        public boolean hasDate() {
            return !TextUtils.isEmpty(dateFilter);
        }

        /**
         * Both lists must be non-empty; one coordinate alone is not a location.
         */
        public boolean hasLocation() {
            return (!latitudes.isEmpty() && !longitudes.isEmpty());
        }

        public boolean hasMimeTypes() {
            return !mimeTypes.isEmpty();
        }

        public boolean hasSources() {
            return !sources.isEmpty();
        }

        /**
         * Returns {column, operator, epoch millis} for inline SQL; "-updated:week" gives
         * {"updated", " <= ", midnight of this week's Monday}, and the unsigned form uses " >= ".
         * Null when there is no date term or the value does not parse.
         */
        public String[] getDateParams(boolean fromJoin) {
            if (!hasDate()) {
                return null;
            }
            final String dateField;
            // Any term containing "created" maps to the created column; every other to updated.
            if (dateFilter.contains("created")) {
                dateField = "created";
            } else {
                dateField = "updated";
            }
            String dateMoreLessThan;
            if (dateFilter.startsWith("-")) {
                dateMoreLessThan = " <= ";
            } else {
                dateMoreLessThan = " >= ";
            }
            try {
                // The -1 limit keeps a trailing empty value, so "created:" yields "" and ends in a
                // ParseException, not an index error.
                String dateEnolgian = dateFilter.split(":", -1)[1];
                // Starts from now in the default time zone with the time of day cleared, so every
                // keyword resolves to a local midnight.
                Calendar date = new GregorianCalendar();
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                // special cases for the English date
                switch (dateEnolgian) {
                    // Keeps the current year and moves to January 1.
                    case "year":
                        date.set(date.get(Calendar.YEAR), Calendar.JANUARY, 1);
                        break;
                    // Steps back one year, then to January 1 of that year.
                    case "year-1":
                        date.add(GregorianCalendar.YEAR, -1);
                        date.set(Calendar.MONTH, Calendar.JANUARY);
                        date.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    // First day of the current month.
                    case "month":
                        date.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    // Subtracts a month, then moves to its first day, so any day resolves to the
                    // first of the previous month.
                    case "month-1":
                        date.add(Calendar.MONTH, -1);
                        date.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    // Moves to the Monday of the calendar's current week, whose first day follows
                    // the default locale.
                    case "week":
                        date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;
                    // Steps back one week, then to that week's Monday.
                    case "week-1":
                        date.add(Calendar.WEEK_OF_MONTH, -1);
                        date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;
                    // Today at midnight, already set above.
                    case "day":
                        break;
                    // Yesterday at midnight.
                    case "day-1":
                        date.add(Calendar.DATE, -1);
                        break;
                    // otherwise assume yyyyMMdd
                    default:
                        // Any other value is parsed as yyyyMMdd in the default time zone; setTime
                        // replaces the whole instant, giving that day's local midnight. A value
                        // that does not parse throws ParseException.
                        date.setTime((new SimpleDateFormat("yyyyMMdd")).parse(dateEnolgian));
                        break;
                }

                long timestamp = date.getTimeInMillis();
                // The timestamp is returned as a decimal string so callers can append it straight
                // into the SQL.
                return new String[]{dateField, dateMoreLessThan, String.valueOf(timestamp)};
            } catch (ParseException e) {
                // Logged, then falls through to return null, so callers omit the date condition.
                LOG.error("getDateParams()::error", e);
            }
            return null;
        }

        //------------------------
        // Bounding boxes
        //------------------------
        public ArrayList<Double> getSortedLatitudes() {
            // Sorts the field in place and pads a single value to two, [40.0] becoming [40.0,
            // 40.0]. Once padded the list holds two entries, so repeated calls from each SQL group
            // do not pad again.
            Collections.sort(latitudes);
            if (latitudes.size() == 1) {
                latitudes.add(latitudes.get(0));
            }
            return latitudes;
        }

        /**
         * Same sorting and padding as getSortedLatitudes, on the longitudes.
         */
        public ArrayList<Double> getSortedLongitudes() {
            Collections.sort(longitudes);
            if (longitudes.size() == 1) {
                longitudes.add(longitudes.get(0));
            }
            return longitudes;
        }

        //----------------------------
        // Tag names as a string[].
        //----------------------------
        public String[] getTagArray() {
            // Null rather than an empty array when there are no tags; callers check hasTags()
            // first.
            if (tags.isEmpty()) {
                return null;
            } else {
                String[] array = new String[tags.size()];
                tags.toArray(array);
                return array;
            }
        }
    }

    /**
     * Splits on single spaces, drops one trailing "*" per term when removeAsterisk is set, strips
     * all double quotes when removeQuotes is set, and rejoins with single spaces. "\"big\" cat*"
     * with both flags gives "big cat". Null or empty input is returned unchanged.
     */
    public static String normalizeSearchText(String text,
                                             boolean removeAsterisk,
                                             boolean removeQuotes) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        // Limit 0 drops trailing empty strings but keeps inner ones, so "a  b" stays "a  b" while
        // "a b  " becomes "a b".
        String[] terms = text.split(" ", 0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < terms.length; i++) {
            String term = terms[i];
            // Only one asterisk goes: "ab**" becomes "ab*".
            if (removeAsterisk && term.endsWith("*")) {
                term = term.substring(0, term.length() - 1);
            }
            if (removeQuotes) {
                term = term.replaceAll("\"", "");
            }
            if (i > 0) {
                sb.append(" ");
            }
            sb.append(term);
        }
        return sb.toString();
    }

    /**
     * Wildcards are always on; getOfflineSearchQuery relies on field terms passing through without
     * a "*".
     */
    public static List<String> parseTerms(String words) {
        return tokenizeSearch(words, true);
    }

    /**
     * Takes the search string and returns the list of terms.
     *
     * @param inString      the search string that has user defined tokens
     * @param addWildcard   whether to add wildcard to the outgoing terms
     * @return  list of search terms
     */
    public static List<String> tokenizeSearch(String inString, boolean addWildcard) {
        // Never null; null input gives an empty list.
        List<String> list = new LinkedList<String>();
        if (inString == null) {
            return list;
        }

        final Matcher matcher = TERM_PATTERN.matcher(inString);
        // Each find() resumes after the previous match; whitespace and stray colons cannot start a
        // term and are skipped.
        while (matcher.find()) {
            // Group 1 leaves out the dashes matched after a closing quote or "*".
            String term = matcher.group(1);
            if (addWildcard) {
                boolean addStar = false;
                // "The cat -dog tag:x \"a b\"" gives "The", "cat*", "-dog", "tag:x", "\"a b\"":
                // only "cat" gets a star, since "The" is a stop word once lower-cased and the
                // others start with "-" or contain ":" or a quote. Terms already ending in "*" are
                // kept as they are.
                if (!term.endsWith("*")) {
                    // check if it has to be add wildcard
                    if (!term.startsWith("-") && term.indexOf(":") == -1 && term.indexOf(" ") == -1 && term.indexOf("\"") == -1) {
                        String pureTerm = term.toLowerCase();
                        if (!STOP_WORDS.contains(pureTerm)) {
                            addStar = true;
                        }
                    }
                }
                if (addStar) {
                    term = term + "*";
                }
            }

            // Order follows the input, so callers can rely on term positions.
            list.add(term);
        }
        return list;
    }

    /**
     * Returns null, not an empty array, for null or empty text; otherwise one entry per
     * "\n"-separated line, each passed through normalizeSearchText with both flags set.
     */
    public static String[] normalizeLines(String text) {
        String[] lines = null;
        if (!TextUtils.isEmpty(text)) {
            lines = text.split("\n");
            if (lines != null && lines.length > 0) {
                for (int i = 0; i < lines.length; ++i) {
                    lines[i] = SearchUtils.normalizeSearchText(lines[i], true, true);
                }
            }
        }
        return lines;
    }

    /**
     * Take the query input text and return the tokenized terms, with wildcards added, joined by spaces.
     */
    public static String joinTerms(String queryText) {
        // "red the apple" gives "red* the apple*"; the stop word keeps no star.
        List<String> terms = SearchUtils.tokenizeSearch(queryText, true);
        StringBuilder sb = new StringBuilder();
        // The flag puts a space only between terms; empty or null input gives "".
        boolean first = true;
        for (String term : terms) {
            if (first) {
                first = false;
            } else {
                sb.append(" ");
            }
            sb.append(term);
        }
        return sb.toString();
    }
}
