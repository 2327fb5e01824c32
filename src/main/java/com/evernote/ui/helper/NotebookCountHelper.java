/*
 * Loads linked notebooks with their note counts, filtered on whether the remote notebook belongs
 * to a business and optionally by tags. loadNoteCursor queries the notecount sub-URI with a
 * tag-filtered selection. When that query comes back empty and tags were set, it retries without
 * the tag filter. loadLinkedNotebook lists the name, guid and parent guid of notebooks for one
 * linked notebook guid. setBusinessFilter affects only loads made after it is called.
 */
package com.evernote.ui.helper;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.ProviderContract;

import logging2.Logger2;

public class NotebookCountHelper extends TagNoteCountHelper {
    protected static final Logger2 LOGGER = Logger2.forClass(NotebookCountHelper.class);
    /**
     * True keeps only business notebooks; false keeps the others.
     */
    private boolean businessFilter = false;
    private int businessId = 0;

    public NotebookCountHelper(@NonNull Account2 account) {
        super(account);
        this.baseUri = ProviderContract.LinkedNotebooksContract.CONTENT_URI;
    }

    @Override
    public boolean loadNoteCursor(int sortOrder, ListOptions filter) {
        // The old cursor is closed even when the sort order is then rejected.
        closeCursor();
        // Only sort orders 1 to 6 are accepted.
        if (sortOrder < 1 || sortOrder > 6) {
            return false;
        }
        Uri notebook_count_uri = this.baseUri.buildUpon().appendEncodedPath("notecount").build();
        boolean result = false;
        try {
            System.currentTimeMillis();
            this.cursor = this.account.getNotesProvider().query(notebook_count_uri, null, buildWhereClause(true), null, TagNoteCountHelper.SortOrder.getSortClause(sortOrder));
            if (this.cursor != null) {
                // An empty result counts as success unless tags were set, in which case the query
                // is repeated without the tag clauses.
                if (this.cursor.moveToFirst() && this.cursor.getCount() > 0) {
                    LOGGER.info("mCursor()::count=" + this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                    result = true;
                } else if (this.tagGuids != null && this.tagGuids.size() > 0) {
                    this.cursor.close();
                    this.cursor = this.account.getNotesProvider().query(notebook_count_uri, null, buildWhereClause(false), null, TagNoteCountHelper.SortOrder.getSortClause(sortOrder));
                    if (this.cursor != null && this.cursor.moveToFirst() && this.cursor.getCount() > 0) {
                        LOGGER.info("backup query mCursor()::count=" + this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        } catch (Exception ex) {
            // On any exception, the cursor is closed and cleared before logging.
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
            LOGGER.error(new StringBuilder("createList()::error=").append(ex.toString()).toString(), null);
        }
        return result;
    }

    @Override
    protected String getTagSelection() {
        // Tag selection always includes the per-tag clauses.
        return buildWhereClause(true);
    }

    public boolean loadLinkedNotebook(int sortOrder, String linkedNotbookGuid) {
        boolean result = false;
        // These rejections return before closeCursor, so the previous cursor stays open. Any
        // non-null cursor, even an empty one, counts as success.
        if (sortOrder == 3 || sortOrder == 4 || linkedNotbookGuid == null) {
            return false;
        }
        closeCursor();
        try {
            // The linked notebook guid is bound as an argument rather than inlined.
            this.cursor = this.account.getNotesProvider().query(this.baseUri, new String[]{"name", "guid", "parent_guid"}, "linked_notebook_guid=?", new String[]{linkedNotbookGuid}, TagNoteCountHelper.SortOrder.getSortClause(sortOrder));
            if (this.cursor != null) {
                if (this.cursor.moveToFirst() && this.cursor.getCount() > 0) {
                    LOGGER.info("mCursor()::count=" + this.cursor.getCount() + " coulncount=" + this.cursor.getColumnCount(), null);
                }
                result = true;
            }
        } catch (Exception ex) {
            if (this.cursor != null) {
                this.cursor.close();
                this.cursor = null;
            }
            LOGGER.error(new StringBuilder("createList()::error=").append(ex.toString()).toString(), null);
        }
        return result;
    }

    /**
     * Example with businessId 7: a business filter gives "business_id = 7", otherwise "(business_id
     * IS NULL OR remote_notebooks.business_id != 7)". Without a positive id, the filter only tests
     * for a null or non-null business_id.
     */
    protected String buildWhereClause(boolean filterForTags) {
        StringBuilder where = new StringBuilder();
        where.append(EvernoteProvider.BASE_SELECTION).append(" AND ");
        if (this.businessFilter) {
            where.append("remote_notebooks.business_id");
            if (this.businessId > 0) {
                where.append(" = ").append(this.businessId);
            } else {
                where.append(" IS NOT NULL");
            }
        } else {
            where.append("(remote_notebooks.business_id IS NULL");
            if (this.businessId > 0) {
                where.append(" OR remote_notebooks.business_id != ").append(this.businessId);
            }
            where.append(")");
        }
        if (filterForTags && this.tagGuids != null && !this.tagGuids.isEmpty()) {
            // Each tag adds its own EXISTS clause joined with AND, so every tag must match.
            // Example: two tags give two AND EXISTS parts. Guids are inlined as quoted literals
            // rather than bound.
            for (String tagGuid : this.tagGuids) {
                // quotes are doubled so the guid stays inside the SQL string literal
                where.append(" AND ").append(
                        "EXISTS (SELECT * FROM linked_notes as notesub WHERE EXISTS (SELECT * from linked_note_tag as nt WHERE nt.note_guid=guid and nt.tag_guid='").append(
                        tagGuid == null ? null : tagGuid.replace("'", "''")).append("' AND nt.");
                where.append("note_guid").append("=notesub.").append("guid").append(") AND notesub.guid=");
                where.append("linked_note_tag").append(".note_guid) ");
            }
        }
        return where.toString();
    }

    /**
     * Takes effect the next time buildWhereClause runs, which is the next load.
     */
    public void setBusinessFilter(boolean businessNotebooks, int businessId) {
        this.businessFilter = businessNotebooks;
        this.businessId = businessId;
    }
}
