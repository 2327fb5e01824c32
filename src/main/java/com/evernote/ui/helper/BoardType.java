/*
 * Builds SQL fragments for note-list queries from a NoteListCursor.SortOrder value and a flag for
 * whether the list shows linked notes. buildSortQuery returns a projection, sort clause and
 * group-by clause for a grouped summary: one row per month, title group or notebook, each with a
 * note count. getSortString returns the ORDER BY clause for the per-note list. When linked is
 * true, both methods use the linked table and column names, and both return null for orders they
 * do not handle.
 */
package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import com.evernote.util.AccountUtils;

import logging2.Logger2;

public final class BoardType {

    /**
     * Holds the three query parts that buildSortQuery returns, kept exactly as built.
     */
    public static class SortQueryInfo {

        public SortQueryInfo(String[] projection, String sortOrder, String groupBy) {
            this.projection = projection;
            this.sortOrder = sortOrder;
            this.groupBy = groupBy;
        }

        public final String[] projection;
        public final String sortOrder;
        public final String groupBy;

    }


    private static final Logger2 LOG = Logger2.forClass(BoardType.class);

    /**
     * Read once when the class loads; when true, getSortString logs every clause it returns.
     */
    private static final boolean DEBUG = AccountUtils.features().isEnabled();

    public static final int NONE = 0;

    private BoardType() {
    }

    @Nullable
    public static SortQueryInfo buildSortQuery(boolean linked, NoteListCursor.SortOrder sortOrder) {
        final String[] newsProjection;
        String sort;
        String groupBy;
        // Linked lists read linked_notes and remote_notebooks, whose notebook name column is
        // share_name rather than name; NAME carries that difference into the notebook sort
        // clauses.
        final String notesTable = linked ? "linked_notes" : "notes";
        final String notebooksTable = linked ? "remote_notebooks" : "notebooks";
        final String NAME = linked ? "share_name" : "name";

        switch (sortOrder) {
            case BY_DATE_CREATED_19:
                // created is divided by 1000 because SQLite's 'unixepoch' modifier expects
                // seconds, so the stored value is in milliseconds; the result is a year-month
                // string shared by every note in a group. Each case puts the count of note guids
                // second and notebook_str_grp third.
                newsProjection = new String[]{"strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + "." + "guid" + ")", "notebook_str_grp"};
                sort = "month ASC";
                groupBy = "month";
                break;
            case BY_DATE_CREATED_91:
                newsProjection = new String[]{"strftime('%Y-%m', created / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + "." + "guid" + ")", "notebook_str_grp"};
                sort = "month DESC";
                groupBy = "month";
                break;
            case BY_DATE_UPDATED_19:
                newsProjection = new String[]{"strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + "." + "guid" + ")", "notebook_str_grp"};
                sort = "month ASC";
                groupBy = "month";
                break;
            case BY_DATE_UPDATED_91:
                newsProjection = new String[]{"strftime('%Y-%m', updated / 1000, 'unixepoch', 'localtime') AS month",
                        "count(" + notesTable + "." + "guid" + ")", "notebook_str_grp"};
                sort = "month DESC";
                groupBy = "month";
                break;
            case BY_TITLE_AZ:
                newsProjection = new String[]{"string_group",
                        "count(" + notesTable + "." + "guid" + ")", "notebook_str_grp"};
                // Sorts by title group under the LOCALIZED collation, then under UNICODE to order
                // groups the localized collation treats as equal.
                sort = notesTable + "." + "string_group" + " COLLATE LOCALIZED ASC, " +
                        notesTable + "." + "string_group" + " COLLATE UNICODE ASC";
                groupBy = "string_group";
                break;
            case BY_REMINDER_NOTEBOOK:
                newsProjection = new String[]{"notebook_name",
                        "count(" + notesTable + "." + "guid" + ")", "notebook_str_grp"};
                // Groups by notebook_guid even for linked lists, unlike BY_NOTEBOOK_AZ below.
                groupBy = notesTable + "." + "notebook_guid";
                // Orders notebooks by name group, then by the numeric value of the name, then by
                // the name under both collations.
                sort = notebooksTable + "." + "name_string_group" + " COLLATE LOCALIZED ASC, " +
                        notebooksTable + "." + "name_num_val" + " ASC, " +
                        notebooksTable + "." + NAME + " COLLATE LOCALIZED ASC, "
                        + notebooksTable + "." + NAME + " COLLATE UNICODE ASC";
                break;
            case BY_NOTEBOOK_AZ:
                newsProjection = new String[]{"notebook_name",
                        "count(" + notesTable + "." + "guid" + ")", "notebook_str_grp"};
                // Linked notes are grouped by their linked notebook guid and plain notes by their
                // notebook guid.
                groupBy = notesTable + "." + (linked ? "linked_notebook_guid" : "notebook_guid");
                sort = notebooksTable + "." + "name_string_group" + " COLLATE LOCALIZED ASC, " +
                        notebooksTable + "." + "name_num_val" + " ASC, " +
                        notebooksTable + "." + NAME + " COLLATE LOCALIZED ASC, " +
                        notebooksTable + "." + NAME + " COLLATE UNICODE ASC";
                break;
            default:
                return null;
        }

        return new SortQueryInfo(newsProjection, sort, groupBy);
    }

    /**
     * @param sortOrder the order which will determine the sort order
     * @param linked    is the result based on linked notebooks
     * @return the sort order
     */
    public static String getSortString(NoteListCursor.SortOrder sortOrder, boolean linked) {
        // Stays null for any order without a case below, and that null is returned to the caller.
        String sort = null;
        final String notesTable = linked ? "linked_notes" : "notes";
        final String notebooksTable = linked ? "remote_notebooks" : "notebooks";

        switch (sortOrder) {
            case BY_TITLE_AZ: {
                // Extends the summary title order with title_num_val and the title itself, so
                // notes inside one group are ordered one by one.
                sort = notesTable + "." + "string_group" + " COLLATE LOCALIZED ASC, " +
                        notesTable + "." + "string_group" + " COLLATE UNICODE ASC, " +
                        notesTable + "." + "title_num_val" + " ASC, " +
                        notesTable + "." + "title" + " COLLATE LOCALIZED ASC";
                break;
            }
            case BY_DATE_UPDATED_19: {
                // The clause keeps a trailing space and has no table prefix. For example,
                // BY_DATE_UPDATED_91 gives "updated DESC ", so the column must be unambiguous in
                // the caller's query.
                sort = "updated" + " ASC ";
                break;
            }
            case BY_DATE_UPDATED_91: {
                sort = "updated" + " DESC ";
                break;

            }
            case BY_NOTEBOOK_AZ: {
                final String NAME = linked ? "share_name" : "name";
                // Orders by notebook first, then by title within each notebook, using the title
                // chain of BY_TITLE_AZ without its UNICODE tie-break.
                sort = notebooksTable + "." + "name_string_group" + " COLLATE LOCALIZED ASC, " +
                        notebooksTable + "." + "name_num_val" + " ASC, " +
                        notebooksTable + "." + NAME + " COLLATE LOCALIZED ASC, " +
                        notebooksTable + "." + NAME + " COLLATE UNICODE ASC, " +
                        notesTable + "." + "string_group" + " COLLATE LOCALIZED ASC, " +
                        notesTable + "." + "title_num_val" + " ASC, " +
                        notesTable + "." + "title" + " COLLATE LOCALIZED ASC";
                break;
            }
            case BY_DATE_CREATED_19: {
                sort = "created" + " ASC ";
                break;
            }
            case BY_DATE_CREATED_91: {
                sort = "created" + " DESC ";
                break;
            }
            case BY_TASK_DATE_19: {
                // Newest task date first, with ties broken by title.
                sort = "task_date" + " DESC, " +
                        "title" + " COLLATE LOCALIZED ASC";
                break;
            }
            case BY_TASK_DUE_DATE_19: {
                // Earliest due date first, then newest task date, then title.
                sort = "task_due_date" + " ASC , " +
                        "task_date" + " DESC, " +
                        "title" + " COLLATE LOCALIZED ASC";
                break;
            }
            case BY_NOTE_SIZE: {
                sort = "size" + " DESC";
                break;
            }
            case BY_REMINDER_NOTEBOOK: {
                // These columns are unqualified, so they resolve against whatever tables the
                // caller's query joins.
                sort = "name_string_group" + " COLLATE LOCALIZED ASC, " +
                        "name_num_val" + " ASC, " +
                        "notebook_name" + " COLLATE LOCALIZED ASC, " +
                        "task_date" + " DESC , " +
                        "title_num_val" + " COLLATE LOCALIZED ASC, "
                        + "title" + " COLLATE LOCALIZED ASC";
                break;
            }
            case BY_RELEVANCE: {
                // Keeps search results in the order of their row ids in search_results.
                sort = "search_results._id" + " ASC";
                break;
            }
        }

        // Logs the clause that is about to be returned, including a null one.
        if (DEBUG) {
            LOG.debug("getSortString()::sortOrder=" + sort, null);
        }
        return sort;
    }
}
