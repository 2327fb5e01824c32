/*
 * Specialises the note-list cursor for notes in linked notebooks. It points the base URI at the
 * linked-notes content and extends the projection with the permissions, linked notebook guid and
 * remote notebook business id columns. Lookups by position go to the child section's cursor when
 * sections exist, otherwise to the helper's own cursor. Tag lookups replace the linked notebook
 * guid with the account's business id when the notebook belongs to that business. The share and
 * update checks combine note restrictions with notebook restrictions decoded from permissions.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.android.collect.UriConverters;
import com.evernote.client.Account2;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;

import logging2.Logger2;
import query.Converter;
import query.QueryResult;
import app.image.NoteRestrictions;

import java.util.ArrayList;
import java.util.List;

public class LinkedNotebookCursorHelper extends NoteListCursor {
    protected static final Logger2 LOGGER = Logger2.forClass(LinkedNotebookCursorHelper.class);
    public static final Uri[] ALL_URIS = {ProviderContract.LinkedNotesContract.CONTENT_URI,
            ProviderContract.LinkedNotesContract.ALTERNATE_URI, ProviderContract.LinkedNotesContract.EXTRA_URI};

    /**
     * The three extra columns are appended after the inherited ones. Example: with n inherited
     * columns, permissions lands at n, linked_notebook_guid at n+1 and the business id at n+2.
     * Other code reads them by name through getColumnIndex.
     */
    public static final class LinkedNotebookColumns extends NoteListCursor.NotebookColumns {
        public LinkedNotebookColumns() {
            String[] columnsCopy = new String[this.columns.length + 3];
            System.arraycopy(this.columns, 0, columnsCopy, 0, this.columns.length);
            columnsCopy[this.columns.length] = "permissions";
            columnsCopy[this.columns.length + 1] = "linked_notebook_guid";
            columnsCopy[this.columns.length + 2] = "remote_notebooks.business_id";
            this.columns = columnsCopy;
        }
    }

    public LinkedNotebookCursorHelper(@NonNull Account2 account) {
        super(account);
    }

    public LinkedNotebookCursorHelper(@NonNull Account2 account, List<NoteListCursor> sections, int times) {
        super(account, sections, times);
    }

    public LinkedNotebookCursorHelper(@NonNull Account2 account, int type, @NonNull SortOrder criteria, ListOptions filter) {
        super(account);
        this.sortCriteria = criteria;
        this.singleGroup = false;
        this.filter = filter;
        this.mode = type;
    }

    /**
     * Same as the four-argument constructor, but the caller chooses single grouping instead of it
     * being forced off.
     */
    public LinkedNotebookCursorHelper(@NonNull Account2 account, int type, @NonNull SortOrder criteria, ListOptions filter, boolean singleGroup) {
        super(account);
        this.sortCriteria = criteria;
        this.singleGroup = singleGroup;
        this.filter = filter;
        this.mode = type;
    }

    /**
     * Falls back to the helper's own cursor when no child covers the position or the covering
     * child has no cursor.
     */
    private Cursor getCursorForPosition(int position) {
        Cursor targetCursor = null;
        if (this.children != null) {
            ChildPosition child_pos = findChildPosition(position);
            if (child_pos != null) {
                targetCursor = child_pos.helper.cursor;
            }
        } else {
            targetCursor = this.cursor;
        }
        return targetCursor == null ? this.cursor : targetCursor;
    }

    @Override
    public String getGuid(int aPosition) {
        Cursor targetCursor = getCursorForPosition(aPosition);
        if (targetCursor == null || !targetCursor.moveToFirst()) {
            return null;
        }
        return getString(aPosition, targetCursor.getColumnIndex("linked_notebook_guid"));
    }

    @Override
    public int getOffset(int aPosition) {
        // Returns the row's permissions value, which the can* checks decode as notebook
        // restrictions.
        return getInt3(aPosition, getCursorForPosition(aPosition).getColumnIndex("permissions"));
    }

    @Override
    protected void initUris() {
        this.baseUri = ProviderContract.LinkedNotesContract.CONTENT_URI;
        Uri notebookUri = ProviderContract.LinkedNotebooksContract.CONTENT_URI;
        this.resourceUri = ProviderContract.NoteResourcesTable.CONTENT_URI;
    }

    @Override
    protected NoteListCursor.Projection projectionFor(@NonNull SortOrder sortCriteria, ListOptions filter) {
        // Both branches build LinkedNotebookColumns, so the filter does not change the projection.
        return (filter == null || !(filter instanceof NoteQueryBuilder) || ((NoteQueryBuilder) filter).getScope() != 1) ? new LinkedNotebookColumns() : new LinkedNotebookColumns();
    }

    @Override
    public String getGuidAlias(int aPosition) {
        Cursor targetCursor = getCursorForPosition(aPosition);
        return getString(aPosition, targetCursor.getColumnIndex("notebook_guid"));
    }

    @Override
    public boolean load(Uri aUri) {
        this.projection = projectionFor(getSortCriteria(), null);
        // Queries without a selection or ordering. Success means only that a cursor came back,
        // even an empty one.
        this.cursor = queryInSegments(aUri, ((NoteListCursor.NoteColumns) this.projection).columns, null, null, null, 0, 100000, 0);
        if (this.cursor != null) {
            return true;
        }
        return false;
    }

    @Override
    public ArrayList<String> getTags(int position) {
        // Passes column 0 of the row as the parent guid, together with the row's linked notebook
        // guid.
        return queryTags(getString(position, 0), getGuid(position));
    }

    @Override
    public ArrayList<String> queryTags(String parentGuid, String linkedNotebookGuid) {
        if (this.account != null) {
            int businessId = this.account.getAccountInfo().getBusinessId();
            Cursor cursor = null;
            try {
                cursor = this.account.getNotesProvider().query(ProviderContract.LinkedNotebookUri.forGuid(linkedNotebookGuid), new String[]{"business_id"}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && businessId > 0 && cursor.getInt(0) == businessId) {
                    linkedNotebookGuid = String.valueOf(businessId);
                }
            } catch (Exception e) {
                LOGGER.error("getTags()::failed to retrieve business id", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // parentGuid is inserted as an already-encoded segment, so it is not escaped.
        Uri tagsUri = this.baseUri.buildUpon().appendEncodedPath(parentGuid).appendPath("tags").build();
        LOGGER.info("getTags Uri: " + tagsUri, null);
        try {
            // Names are sorted case-insensitively with localized collation. Any failure here
            // returns an empty list instead of throwing.
            QueryResult result = ((ProviderQueries.UriQueryBuilder) ((ProviderQueries.UriQueryBuilder) ((ProviderQueries.UriQueryBuilder) ProviderQueries.forUri(tagsUri)
                    .columns("name")).whereEquals("linked_notebook_guid", linkedNotebookGuid))
                    .orderBy(" UPPER (name) COLLATE LOCALIZED ASC")).execute(this.account);
            ArrayList<String> tags = new ArrayList<>();
            tags.addAll(result.toList(Converter.STRING));
            return tags;
        } catch (Exception e2) {
            LOGGER.error("getTags()::failed to retrieve tags", e2);
            return new ArrayList<>(0);
        }
    }

    @Override
    public boolean canShare(int position) {
        // Sharing is refused only when both levels forbid it: the note restrictions at column 25
        // are missing or forbid sharing, and the notebook restrictions decoded from permissions
        // forbid sharing notes.
        NoteRestrictions restrictions = UriConverters.toNoteRestrictions(getInt3(position, 25));
        if ((restrictions == null || restrictions.isNoShare()) && com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(getOffset(position)).isNoShareNotes()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canUpdateContent(int position) {
        NoteRestrictions restrictions = UriConverters.toNoteRestrictions(getInt3(position, 25));
        if ((restrictions == null || restrictions.isNoUpdateContent()) && com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(getOffset(position)).isNoUpdateNotes()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canUpdateTitle(int position) {
        NoteRestrictions restrictions = UriConverters.toNoteRestrictions(getInt3(position, 25));
        // Title edits are gated by the notebook's no-update-notes restriction, the same one used
        // for content edits.
        if ((restrictions == null || restrictions.isNoUpdateTitle()) && com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(getOffset(position)).isNoUpdateNotes()) {
            return false;
        }
        return true;
    }
}
