package com.evernote.ui.helper;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.android.collect.UriConverters;
import com.evernote.client.Account2;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.image.NoteRestrictions;
import flags.FeatureFlags;
import io.reactivex.Single;

/**
 * An account's lookups of single notes in its database: where a note lives (personal notes table,
 * linked notes table, co-space), its notebook, its fields, app data and resources, its local sync
 * state and the notes it shares. Each account has one, made by {@link NoteHelperFactory}.
 *
 * <p>Personal notes are rows of "notes"; notes of linked (shared or business) notebooks are rows
 * of "linked_notes", whose linked_notebook_guid is the guid of the linked notebook (a row of
 * "remote_notebooks"). A lookup of a guid that is in neither table gives null, 0 or false.
 */
public class NoteHelper {

    /** Where a note lives, as far as this account's database tells. */
    public enum NoteSpace {
        /** A note of one of the account's own notebooks. */
        PERSONAL,
        /** A note of a notebook another user shares. */
        LINKED,
        /** A note of a notebook of the account's business. */
        BUSINESS,
        /** A single note another user shares, without its notebook. */
        SINGLE,
        /** A note opened from a public link. */
        PUBLIC_SHARE,
        /** A note of a co-space another user owns. */
        COOPERATION_SPACE_SHARE_NOTE,
        /** The guid is in no notes table. */
        UNKNOWN
    }

    /** Makes each account's helper. */
    public static final class NoteHelperFactory {

        private NoteHelperFactory() {
        }

        public static NoteHelper create(Account2 account) {
            return new NoteHelper(account);
        }
    }

    protected final Account2 account;

    protected NoteHelper(Account2 account) {
        this.account = account;
    }

    // ---- database access

    protected SQLiteDatabase readableDb() {
        return openHelper().getReadableDatabase();
    }

    protected SQLiteDatabase writableDb() {
        return openHelper().getWritableDatabase();
    }

    /** The account's database; an invalidated account (IOException) fails the query like any other database error. */
    private android.database.sqlite.SQLiteOpenHelper openHelper() {
        try {
            return account.getDatabase();
        } catch (java.io.IOException e) {
            throw new android.database.sqlite.SQLiteException("account database unavailable", e);
        }
    }

    protected static String notesTable(boolean linked) {
        return linked ? "linked_notes" : "notes";
    }

    /** The first column of the first row, or null when there is none. */
    protected String queryString(String sql, String... args) {
        Cursor cursor = readableDb().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The first column of the first row, or fallback when there is no row or it is null. */
    protected long queryLong(long fallback, String sql, String... args) {
        Cursor cursor = readableDb().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : fallback;
        } finally {
            cursor.close();
        }
    }

    protected boolean exists(String sql, String... args) {
        Cursor cursor = readableDb().rawQuery(sql, args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** A column of the note's row in the personal or the linked notes table. */
    protected String noteColumn(String guid, boolean linked, String column) {
        return queryString("SELECT " + column + " FROM " + notesTable(linked) + " WHERE guid=?", guid);
    }

    protected long noteLong(String guid, boolean linked, String column, long fallback) {
        return queryLong(fallback, "SELECT " + column + " FROM " + notesTable(linked) + " WHERE guid=?", guid);
    }

    // ---- where a note lives

    public boolean hasNote(String guid, boolean linked) {
        return exists("SELECT 1 FROM " + notesTable(linked) + " WHERE guid=?", guid);
    }

    /** True for a guid of the linked notes table that is not a personal note. */
    public boolean isLinkedNote(String guid) {
        return !hasNote(guid, false) && hasNote(guid, true);
    }

    public boolean isLinked(String guid) {
        return isLinkedNote(guid);
    }

    public boolean isLinkedGuid(String guid) {
        return isLinkedNote(guid);
    }

    /** Whether the note is linked; unknownValue when the guid is in neither notes table. */
    public boolean isLinked(String guid, boolean unknownValue) {
        if (hasNote(guid, false)) {
            return false;
        }
        if (hasNote(guid, true)) {
            return true;
        }
        return unknownValue;
    }

    /** Whether the note is one of the personal notes table; unknownValue when the guid is in neither notes table. */
    public boolean isPersonalNote(String guid, boolean unknownValue) {
        return !isLinked(guid, !unknownValue);
    }

    /**
     * Moves the note to the trash (inactive, deleted now, dirty for the next sync) in the table that
     * uri names (a linked notes URI: the linked one). The number of rows changed.
     */
    public int deleteNote(String guid, Uri uri) {
        ContentValues values = new ContentValues();
        values.put("is_active", 0);
        values.put("deleted", System.currentTimeMillis());
        values.put("dirty", 1);
        return writableDb().update(notesTable(isLinkedUri(uri)), values, "guid=?", new String[]{guid});
    }

    /**
     * Takes the note out of the trash (active again, no deletion time, dirty for the next sync) in
     * the table that uri names (a linked notes URI: the linked one). The number of rows changed.
     */
    public int restoreNote(String guid, Uri uri) {
        ContentValues values = new ContentValues();
        values.put("is_active", 1);
        values.put("deleted", 0L);
        values.put("dirty", 1);
        return writableDb().update(notesTable(isLinkedUri(uri)), values, "guid=?", new String[]{guid});
    }

    /**
     * Removes the note's row and its tag links from the table that uri names (a linked notes URI:
     * the linked one), as a sync chunk's expunged notes are removed. The number of note rows removed.
     */
    public int deleteNoteRows(String guid, Uri uri) {
        boolean linked = isLinkedUri(uri);
        SQLiteDatabase db = writableDb();
        int rows = db.delete(notesTable(linked), "guid=?", new String[]{guid});
        db.delete(linked ? "linked_note_tag" : "note_tag", "note_guid=?", new String[]{guid});
        return rows;
    }

    /** Removes an expunged note from this device, from whichever notes table holds it. */
    public void expungeNote(String guid) {
        SQLiteDatabase db = writableDb();
        for (boolean linked : new boolean[]{false, true}) {
            db.delete(notesTable(linked), "guid=?", new String[]{guid});
            db.delete(linked ? "linked_note_tag" : "note_tag", "note_guid=?", new String[]{guid});
        }
    }

    /** The number of rows the guid has in both notes tables. */
    public int countByGuid(String guid) {
        return (int) (queryLong(0, "SELECT COUNT(*) FROM notes WHERE guid=?", guid)
                + queryLong(0, "SELECT COUNT(*) FROM linked_notes WHERE guid=?", guid));
    }

    /** The number of rows the guid has in the notes table that uri names (a linked notes URI: the linked one). */
    public int getNoteCount(String guid, Uri uri) {
        return (int) queryLong(0, "SELECT COUNT(*) FROM " + notesTable(isLinkedUri(uri)) + " WHERE guid=?", guid);
    }

    /** True for a provider URI of linked or business notes (linkednotes, alllinkednotes, businessnotes, ...). */
    public boolean isLinkedUri(Uri uri) {
        return DisplayUtils.isLinkedUri(uri);
    }

    public NoteSpace getNoteSpace(String guid) {
        if (hasNote(guid, false)) {
            if (isVelviTraNote(guid)) {
                return NoteSpace.COOPERATION_SPACE_SHARE_NOTE;
            }
            if (getPublicNoteUrl(guid) != null) {
                return NoteSpace.PUBLIC_SHARE;
            }
            if (isSingleNoteShare(guid)) {
                return NoteSpace.SINGLE;
            }
            return NoteSpace.PERSONAL;
        }
        if (hasNote(guid, true)) {
            return isBusinessNote(guid) ? NoteSpace.BUSINESS : NoteSpace.LINKED;
        }
        return NoteSpace.UNKNOWN;
    }

    public NoteSpace getNoteType(String guid) {
        return getNoteSpace(guid);
    }

    /** A note of a co-space that another user owns. */
    public boolean isVelviTraNote(String guid) {
        return exists("SELECT 1 FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id"
                + " WHERE co_space_note.guid=? AND co_space.owner_user_id!=?", guid, Integer.toString(account.getUserId()));
    }

    public boolean isVelvitraNote(String guid) {
        return isVelviTraNote(guid);
    }

    /** A note the current user shared into a co-space of their own. */
    public boolean isVelvitraShared(String guid) {
        return exists("SELECT 1 FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id"
                + " WHERE co_space_note.guid=? AND co_space.owner_user_id=?", guid, Integer.toString(account.getUserId()));
    }

    /** Whether the note was saved as a template: its templateId (a column of the personal notes table) is set. */
    public boolean isTemplateNote(String guid) {
        return queryLong(0, "SELECT templateId FROM notes WHERE guid=?", guid) != 0;
    }

    /** The template the note was made from (the templateId column of the personal notes table); 0 when none. */
    public int getTemplateId(String guid) {
        return (int) queryLong(0, "SELECT templateId FROM notes WHERE guid=?", guid);
    }

    /** Where the account has a note: nowhere (NONE), in its own notes or a linked notebook, active or in the trash, or in the business's notes. */
    public enum NoteExistence {
        NONE, PERSONAL, PERSONAL_TRASH, LINKED, LINKED_TRASH, BUSINESS
    }

    /** Where the account has the note (see NoteExistence); NONE when neither notes table has it. */
    public NoteExistence getNoteExistence(String guid) {
        if (hasNote(guid, false)) {
            return isNoteAccessible(guid, false) ? NoteExistence.PERSONAL : NoteExistence.PERSONAL_TRASH;
        }
        if (hasNote(guid, true)) {
            if (isBusinessNote(guid)) {
                return NoteExistence.BUSINESS;
            }
            return isNoteAccessible(guid, true) ? NoteExistence.LINKED : NoteExistence.LINKED_TRASH;
        }
        return NoteExistence.NONE;
    }

    /** A linked note of a notebook of the account's business. */
    public boolean isBusinessNote(String guid) {
        int businessId = account.getAccountInfo().getBusinessId();
        return businessId > 0 && exists("SELECT 1 FROM linked_notes JOIN remote_notebooks"
                + " ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                + " WHERE linked_notes.guid=? AND remote_notebooks.business_id=?", guid, Integer.toString(businessId));
    }

    /**
     * A linked note whose notebook (remote_notebooks.permissions, see NotebookRestrictionsUtil) does not allow its
     * notes to be shared; personal notes are never in one.
     */
    public boolean isInRestrictedNotebook(String guid) {
        return exists("SELECT 1 FROM linked_notes JOIN remote_notebooks"
                + " ON linked_notes.linked_notebook_guid=remote_notebooks.guid"
                + " WHERE linked_notes.guid=? AND (remote_notebooks.permissions & 8)=0", guid);
    }

    /**
     * A personal-table note that another user shares on its own: it carries restrictions and the
     * shard of a notebook the account has not joined, or it came as a message attachment.
     */
    public boolean isSingleNoteShare(String guid) {
        return exists("SELECT 1 FROM notes WHERE guid=? AND note_restrictions<>0 AND unjoined_nb_shard IS NOT NULL", guid)
                || exists("SELECT 1 FROM message_attachments WHERE guid=?", guid);
    }

    /**
     * A note opened from a public link keeps the restrictions stored with it (the read-only set it
     * was saved with); a fetch of the note from the service does not replace them.
     */
    public boolean usesStoredRestrictions(String guid) {
        return getPublicNoteUrl(guid) != null
                && exists("SELECT 1 FROM notes WHERE guid=? AND note_restrictions<>0", guid);
    }

    /** The public link the note was opened from (stored as note attribute PUBLIC_SHARED_NOTE), or null. */
    protected String getPublicNoteUrl(String guid) {
        return queryString("SELECT value FROM note_attribs_map_data WHERE guid=? AND key=?", guid, "PUBLIC_SHARED_NOTE");
    }

    public Uri getNoteUri(String guid, boolean linked) {
        return linked ? ProviderContract.LinkedNotes.forGuid(guid) : ProviderContract.Notes.forGuid(guid);
    }

    // ---- notebooks

    /** The note's notebook guid; for a linked note the guid of its linked notebook. */
    public String getNotebookGuid(String guid, boolean linked) {
        return noteColumn(guid, linked, linked ? "linked_notebook_guid" : "notebook_guid");
    }

    /** The notebook guid of a personal note, else the linked notebook guid of a linked note. */
    public String getNotebookGuid(String guid) {
        String notebookGuid = getNotebookGuid(guid, false);
        return notebookGuid != null ? notebookGuid : getNotebookGuid(guid, true);
    }

    public String getNotebookGuidForNote(String guid, boolean linked) {
        return getNotebookGuid(guid, linked);
    }

    public String getNotebookGuidForNote(String guid) {
        return getNotebookGuid(guid);
    }

    /**
     * The linked notebook of a linked note; for a guid that is no linked note, the linked notebook
     * whose remote notebook has that guid.
     */
    public String getLinkedNotebookGuid(String guid) {
        String linkedNotebookGuid = getNotebookGuid(guid, true);
        return linkedNotebookGuid != null ? linkedNotebookGuid : resolveNotebookGuid(guid);
    }

    /** The linked notebook whose remote notebook guid is the given one, or null. */
    public String resolveNotebookGuid(String notebookGuid) {
        return queryString("SELECT guid FROM remote_notebooks WHERE notebook_guid=?", notebookGuid);
    }

    /** The notebook a note shortcut opens in: the note's notebook, or its linked notebook. */
    public String resolveGuid(String guid, boolean linked) {
        return getNotebookGuid(guid, linked);
    }

    public String resolveLinkedGuid(String guid) {
        return getNotebookGuid(guid, true);
    }

    /** The name of the note's notebook (the share name of a linked notebook). */
    public String getNotebookName(String guid, boolean linked) {
        if (linked) {
            return queryString("SELECT remote_notebooks.share_name FROM linked_notes JOIN remote_notebooks"
                    + " ON linked_notes.linked_notebook_guid=remote_notebooks.guid WHERE linked_notes.guid=?", guid);
        }
        return queryString("SELECT notebooks.name FROM notes JOIN notebooks ON notes.notebook_guid=notebooks.guid"
                + " WHERE notes.guid=?", guid);
    }

    /** The user name of the owner of the linked notebook that holds the note. */
    public String getSharedNotebookUserName(String guid) {
        return queryString("SELECT remote_notebooks.user_name FROM linked_notes JOIN remote_notebooks"
                + " ON linked_notes.linked_notebook_guid=remote_notebooks.guid WHERE linked_notes.guid=?", guid);
    }

    // ---- note fields

    public String getNoteTitle(String guid, boolean linked) {
        return noteColumn(guid, linked, "title");
    }

    /** The title of a personal note, else of a linked note. */
    public String getNoteTitle(String guid) {
        String title = getNoteTitle(guid, false);
        return title != null ? title : getNoteTitle(guid, true);
    }

    public String getNoteName(String guid, boolean linked) {
        return getNoteTitle(guid, linked);
    }

    public String getNoteTitleByGuid(String guid, boolean linked) {
        return getNoteTitle(guid, linked);
    }

    public String getTitle(String guid, boolean linked) {
        return getNoteTitle(guid, linked);
    }

    public String getTitleByGuid(String guid) {
        return getNoteTitle(guid);
    }

    /** A line for the event log: guid, where the note lives, its notebook, usn and content class. */
    public String describeNote(String guid, boolean includeLinked) {
        boolean linked = includeLinked && isLinkedNote(guid);
        return "guid=" + guid + " linked=" + linked + " notebook=" + getNotebookGuid(guid, linked) + " usn="
                + getNoteUsn(guid, linked) + " contentClass=" + getContentClass(guid, linked);
    }

    public String getContentClass(String guid, boolean linked) {
        return noteColumn(guid, linked, "content_class");
    }

    /**
     * When a note of this content class was last made (created time of the newest one of the account's own notes,
     * such as the last business card scanned for CONTACT); 0 when it has none.
     */
    public long getLastUsedTime(broadcast.ContentClass contentClass) {
        return queryLong(0, "SELECT MAX(created) FROM notes WHERE content_class=?", contentClass.getContentClass());
    }

    public String getContentClassName(String guid, boolean linked) {
        return getContentClass(guid, linked);
    }

    public String getNoteSource(String guid, boolean linked) {
        return noteColumn(guid, linked, "source");
    }

    public String getNoteSourceUrl(String guid, boolean linked) {
        return noteColumn(guid, linked, "source_url");
    }

    public String getSourceApp(String guid, boolean linked) {
        return noteColumn(guid, linked, "source_app");
    }

    /** The note's update sequence number, 0 when the note has none yet or is not there. */
    public int getNoteUsn(String guid, boolean linked) {
        return (int) noteLong(guid, linked, "usn", 0);
    }

    /** The usn of a linked note when a linked notebook guid is given, else of a personal note. */
    public int getNoteUsn(String guid, String linkedNotebookGuid) {
        if (linkedNotebookGuid != null) {
            return (int) queryLong(0, "SELECT usn FROM linked_notes WHERE guid=? AND linked_notebook_guid=?", guid,
                    linkedNotebookGuid);
        }
        return getNoteUsn(guid, false);
    }

    /** The usn of a personal note, else of a linked note. */
    public int getNoteUsn(String guid) {
        return getNoteUsn(guid, isLinkedNote(guid));
    }

    public int getLocalUpdateSequenceNum(String guid) {
        return getNoteUsn(guid);
    }

    public int getUsn(String guid, boolean linked) {
        return getNoteUsn(guid, linked);
    }

    /** The local usn a note editor starts from. */
    public int getNoteState(String guid) {
        return getNoteUsn(guid);
    }

    /** -1 for a guid in no notes table, 0 for a note that was never synced (usn 0), 1 otherwise. */
    public int getNoteSyncState(String guid) {
        boolean linked = isLinkedNote(guid);
        if (!hasNote(guid, linked)) {
            return -1;
        }
        return getNoteUsn(guid, linked) == 0 ? 0 : 1;
    }

    /** When the note was last updated (ms), 0 when not known. */
    public long getUpdateTime(String guid) {
        return noteLong(guid, isLinkedNote(guid), "updated", 0);
    }

    /** When the note was created (ms), 0 when not known. */
    public long getCreateTime(String guid, boolean linked) {
        return noteLong(guid, linked, "created", 0);
    }

    public long getLastUpdateTime(String guid, boolean linked) {
        return noteLong(guid, linked, "updated", 0);
    }

    public long getContentLength(String guid, boolean linked) {
        return noteLong(guid, linked, "content_length", 0);
    }

    /** The MD5 hash of the note's ENML content, as stored. */
    public byte[] getContentHash(String guid, boolean linked) {
        Cursor cursor = readableDb().rawQuery("SELECT content_hash FROM " + notesTable(linked) + " WHERE guid=?",
                new String[]{guid});
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    public byte[] getNoteContentHash(String guid, boolean linked) {
        return getContentHash(guid, linked);
    }

    /** The names of the note's tags, joined by separator in name order; null when it has none. */
    public StringBuilder getTagNames(String guid, String separator, boolean linked) {
        String sql = linked
                ? "SELECT DISTINCT t.name FROM linked_note_tag nt INNER JOIN linked_tags_table t ON t.guid = nt.tag_guid WHERE nt.note_guid=? ORDER BY t.name"
                : "SELECT t.name FROM note_tag nt INNER JOIN tags_table t ON t.guid = nt.tag_guid WHERE nt.note_guid=? ORDER BY t.name";
        Cursor cursor = readableDb().rawQuery(sql, new String[]{guid});
        try {
            StringBuilder names = null;
            while (cursor.moveToNext()) {
                if (names == null) {
                    names = new StringBuilder();
                } else {
                    names.append(separator);
                }
                names.append(cursor.getString(0));
            }
            return names;
        } finally {
            cursor.close();
        }
    }

    /** The stored size of a personal note (content and resources). */
    public long getNoteSize(String guid) {
        return noteLong(guid, false, "size", 0);
    }

    /** The size of a personal note: its content length and the length of each of its resources. */
    public long computeNoteSize(String guid, long contentLength, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT SUM(length) FROM resources WHERE note_guid=?", new String[]{guid});
        try {
            long resourcesLength = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
            return contentLength + resourcesLength;
        } finally {
            cursor.close();
        }
    }

    /** The highest service level the note was edited with (notes.highest_service_level), null when unset. */
    public Integer getHighestServiceLevel(String guid, boolean linked) {
        Cursor cursor = readableDb().rawQuery("SELECT highest_service_level FROM " + notesTable(linked) + " WHERE guid=?",
                new String[]{guid});
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
        } finally {
            cursor.close();
        }
    }

    public Integer getServiceLevel(String guid, boolean linked) {
        return getHighestServiceLevel(guid, linked);
    }

    public boolean hasReminder(String guid, boolean linked) {
        return exists("SELECT 1 FROM " + notesTable(linked) + " WHERE guid=? AND task_date IS NOT NULL", guid);
    }

    public String getSnippet(String guid) {
        return queryString("SELECT snippet FROM snippets_table WHERE note_guid=?", guid);
    }

    public String getNoteSnippet(String guid) {
        return getSnippet(guid);
    }

    public String getSnippet2(String guid) {
        return getSnippet(guid);
    }

    // ---- local state

    /** The note was changed here and not yet sent. */
    public boolean isNoteDirty(String guid, boolean linked) {
        return noteLong(guid, linked, "dirty", 0) != 0;
    }

    /**
     * The note reached this account's user (userId) as a single-note share from another user: it sits in the personal
     * table with the restrictions and shard of a notebook the user has not joined (see isSingleNoteShare).
     */
    public boolean isSingleNoteShareRecipient(String guid, int userId, boolean linked) {
        return !linked && userId == account.getUserId() && isSingleNoteShare(guid);
    }

    /** The note's restrictions (note_restrictions of its row in the personal or linked table); null when it has none. */
    public NoteRestrictions getNoteRestrictions(String guid, boolean linked) {
        return UriConverters.toNoteRestrictions((int) noteLong(guid, linked, "note_restrictions", 0));
    }

    /** The guid of the note this one conflicted with (conflict_guid), or null. */
    public String getConflictGuid(String guid, boolean linked) {
        return noteColumn(guid, linked, "conflict_guid");
    }

    public boolean hasLocalChanges(String guid, boolean linked) {
        return isNoteDirty(guid, linked);
    }

    /** Resources of the note (personal or linked) that are still dirty, i.e. not yet uploaded. */
    public int getPendingResourceCount(String guid) {
        return (int) (queryLong(0, "SELECT COUNT(*) FROM resources WHERE note_guid=? AND dirty=1", guid)
                + queryLong(0, "SELECT COUNT(*) FROM linked_resources WHERE note_guid=? AND dirty=1", guid));
    }

    /** 1 when the notebook holding the note (linked notebook for a linked note) is still dirty, else 0. */
    public int getPendingNotebookCount(String guid, Boolean linked) {
        boolean isLinked = linked != null && linked;
        String sql = isLinked
                ? "SELECT COUNT(*) FROM linked_notebooks WHERE dirty=1 AND guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)"
                : "SELECT COUNT(*) FROM notebooks WHERE dirty=1 AND guid=(SELECT notebook_guid FROM notes WHERE guid=?)";
        return (int) queryLong(0, sql, guid);
    }

    /** The note's cached ENML (content.enml), or null when it is not on the device. */
    public String getNoteContent(String guid, boolean linked) {
        try (java.io.InputStream in = com.evernote.provider.FileHelper.getFileHelper(account).openNoteContent(guid, linked)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The note's content is on the device. */
    public boolean hasNoteCache(String guid, boolean linked) {
        return noteLong(guid, linked, "cached", 0) != 0;
    }

    /** The note's content is not on the device (not downloaded, or dropped). */
    public boolean isEnmlPurged(String guid, boolean linked) {
        return !hasNoteCache(guid, linked);
    }

    /** The content of a personal note, or of a linked note of the given linked notebook, is on the device. */
    public boolean hasContent(String guid, String linkedNotebookGuid) {
        if (linkedNotebookGuid != null) {
            return queryLong(0, "SELECT cached FROM linked_notes WHERE guid=? AND linked_notebook_guid=?", guid,
                    linkedNotebookGuid) != 0;
        }
        return hasNoteCache(guid, false);
    }

    /** The note's state mask (see notestate.NoteFlags), 0 when it has none. */
    public int getStateMask(String guid, boolean linked) {
        return (int) noteLong(guid, linked, "state_mask", 0);
    }

    /** Any flag of the note's state mask is set. */
    public boolean isFlagged(String guid, boolean linked) {
        return getStateMask(guid, linked) != 0;
    }

    /** A thumbnail of the note was downloaded. */
    public boolean isThumbnailCached(String guid) {
        return exists("SELECT 1 FROM note_thumbnails WHERE note_guid=?", guid);
    }

    /** The note is here and not in the trash. */
    public boolean isNoteAccessible(String guid, boolean linked) {
        return exists("SELECT 1 FROM " + notesTable(linked) + " WHERE guid=? AND is_active=1", guid);
    }

    /** Sets the bits of setMask and clears those of clearMask in the note's state mask. */
    public void setNoteFlags(String guid, boolean linked, int setMask, int clearMask) {
        writableDb().execSQL("UPDATE " + notesTable(linked) + " SET state_mask=(IFNULL(state_mask,0)|?)&~? WHERE guid=?",
                new Object[]{setMask, clearMask, guid});
    }

    public void updateNoteStatus(String guid, boolean linked, int setMask, int clearMask) {
        setNoteFlags(guid, linked, setMask, clearMask);
    }

    // ---- app data and resources

    /** The note's app data (note attributes of map type a_data), key to value. */
    public Map<String, String> getAppData(String guid, boolean linked) {
        Map<String, String> appData = new HashMap<>();
        Cursor cursor = readableDb().rawQuery("SELECT key, value FROM "
                + (linked ? "linked_note_attribs_map_data" : "note_attribs_map_data") + " WHERE guid=? AND map_type=?",
                new String[]{guid, "a_data"});
        try {
            while (cursor.moveToNext()) {
                appData.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return appData;
    }

    public Map<String, String> getAppDataMap(String guid, boolean linked) {
        return getAppData(guid, linked);
    }

    /** Removes all of the note's app data rows (map_type a_data). */
    public void clearAppData(String guid, boolean linked) {
        writableDb().delete(linked ? "linked_note_attribs_map_data" : "note_attribs_map_data",
                "guid=? AND map_type=?", new String[]{guid, "a_data"});
    }

    /** Writes each key and value of appData as an app data row of the note, replacing a row of the same key. */
    public void insertAppData(String guid, boolean linked, Map<String, String> appData) {
        if (appData == null) {
            return;
        }
        SQLiteDatabase db = writableDb();
        String linkedNotebookGuid = linked ? getLinkedNotebookGuid(guid) : null;
        for (Map.Entry<String, String> entry : appData.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("guid", guid);
            values.put("key", entry.getKey());
            values.put("value", entry.getValue());
            values.put("map_type", "a_data");
            if (linked) {
                values.put("linked_notebook_guid", linkedNotebookGuid);
            }
            db.insertWithOnConflict(linked ? "linked_note_attribs_map_data" : "note_attribs_map_data", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The note's own layout (title size, line and paragraph space, width) as its app data keeps it
     * under "obnevio.noteLayout"; null when the note has none or it does not parse.
     */
    public com.obnevio.noteLayout.NoteLayoutSettings getNoteLayout(String guid, boolean linked) {
        String json = getAppDataValue(guid, "obnevio.noteLayout", linked);
        if (json == null || json.isEmpty()) {
            return null;
        }
        return com.obnevio.utils.GsonUtils.fromJson(json, com.obnevio.noteLayout.NoteLayoutSettings.class);
    }

    public String getAppDataValue(String guid, String key, boolean linked) {
        return queryString("SELECT value FROM " + (linked ? "linked_note_attribs_map_data" : "note_attribs_map_data")
                + " WHERE guid=? AND key=? AND map_type=?", guid, key, "a_data");
    }

    /**
     * The URIs of the note's image resources, in the order they were added:
     * user/&lt;id&gt;/(notes|linkednotes)/&lt;note guid&gt;/resources/&lt;hash&gt;.
     */
    public ArrayList<Uri> getImageHashUris(String guid, boolean linked) {
        ArrayList<Uri> uris = new ArrayList<>();
        Cursor cursor = readableDb().rawQuery("SELECT lower(hex(hash)) FROM " + (linked ? "linked_resources" : "resources")
                + " WHERE note_guid=? AND mime LIKE 'image/%' ORDER BY rowid", new String[]{guid});
        try {
            while (cursor.moveToNext()) {
                uris.add(ProviderContract.ResourceUriBuilder.build(account.getUserId(), linked, guid, cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return uris;
    }

    public ArrayList<Uri> getImageHashUris2(String guid, boolean linked) {
        return getImageHashUris(guid, linked);
    }

    public ArrayList<Uri> getResourceUris(String guid, boolean linked) {
        return getImageHashUris(guid, linked);
    }

    public ArrayList<Uri> getNoteResourceUris(String guid, boolean linked) {
        return getImageHashUris(guid, linked);
    }

    public ArrayList<Uri> getNoteUris(String guid, boolean linked) {
        return getImageHashUris(guid, linked);
    }

    // ---- trash

    /** The number of deleted notes (in the trash), personal or linked. */
    public int getTrashCount(boolean linked) {
        return (int) queryLong(0, "SELECT COUNT(*) FROM " + notesTable(linked) + " WHERE is_active=0");
    }

    public int getUpdateCount(boolean linked) {
        return getTrashCount(linked);
    }

    // ---- notes this account shares

    public boolean isNoteShared(String guid) {
        return exists("SELECT 1 FROM shared_notes WHERE note_guid=?", guid);
    }

    /** The guids of the list that this account shares (in shared_notes), in the list's order. */
    public List<String> filterGuids(List<String> guids) {
        List<String> shared = new ArrayList<>();
        for (String guid : guids) {
            if (guid != null && isNoteShared(guid)) {
                shared.add(guid);
            }
        }
        return shared;
    }

    /**
     * The intent that opens the note on its screen, as the callers' fallbacks build it by hand: action VIEW_NOTE,
     * the guid under note_guid and, for a note of a linked notebook, that notebook under LINKED_NOTEBOOK_GUID; null
     * when the note is not on the device. includeLinked: a note of a linked notebook counts too.
     */
    public Intent getViewNoteIntent(String guid, boolean includeLinked) {
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTE");
        if (!hasNote(guid, false)) {
            if (!includeLinked || !hasNote(guid, true)) {
                return null;
            }
            intent.putExtra("LINKED_NOTEBOOK_GUID", getNotebookGuid(guid, true));
        }
        intent.setClass(Evernote.getAppContext(), FeatureFlags.NoteActivityProvider.getActivityClass());
        intent.putExtra("note_guid", guid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The note's in-app link (evernote:///view/<user id>/<shard>/<guid>/<guid>/), which opens it for anyone the
     * note is shared with; with a title, the title comes first on a line of its own.
     */
    public String getNoteLink(String guid, String title) {
        String link = EvernoteLinks.buildNoteViewUriForAccount(account, guid, null).toString();
        return title == null ? link : title + "\n" + link;
    }

    /** getNoteLink without a title, made when subscribed. */
    public Single<String> getNoteLinkAsync(final String guid) {
        return Single.fromCallable(() -> getNoteLink(guid, null));
    }

    public void removeNoteShares(String guid) {
        writableDb().delete("shared_notes", "note_guid=?", new String[]{guid});
    }

    /**
     * Stores the shares the service reported for the note (createOrUpdateSharedNotes): one shared_notes row per
     * recipient identity, replacing the row the recipient had. Shares without a recipient identity or privilege are
     * skipped.
     */
    public void saveNoteShares(String guid, List<app.image.NoteShareResult> shares) {
        if (guid == null || shares == null || shares.isEmpty()) {
            return;
        }
        SQLiteDatabase db = writableDb();
        db.beginTransaction();
        try {
            for (app.image.NoteShareResult share : shares) {
                if (share == null || !share.isSetRecipientIdentity() || !share.isSetPrivilege()) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("note_guid", guid);
                values.put("user_id", share.getRecipientIdentity().getUserId());
                values.put("recipient_identity", share.getRecipientIdentity().getId());
                values.put("privilege", share.getPrivilege().getValue());
                db.insertWithOnConflict("shared_notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The recipients this account shares the note with (its shared_notes rows), each with the identity's contact,
     * user id, identity id and share privilege; oldest identity first.
     */
    public List<NoteListCursor.ShareRecipient> getNoteRecipients(String guid) {
        List<NoteListCursor.ShareRecipient> recipients = new ArrayList<>();
        if (guid == null) {
            return recipients;
        }
        Cursor cursor = readableDb().rawQuery("SELECT shared_notes.user_id, shared_notes.recipient_identity,"
                        + " shared_notes.privilege, identities.name, identities.contact_id, identities.contact_type,"
                        + " identities.photo_url, identities.same_business"
                        + " FROM shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id"
                        + " WHERE shared_notes.note_guid=? ORDER BY shared_notes.recipient_identity",
                new String[]{guid});
        if (cursor == null) {
            return recipients;
        }
        try {
            while (cursor.moveToNext()) {
                app.image.Contact2 contact = new app.image.Contact2();
                contact.setName(cursor.getString(3));
                contact.setId(cursor.getString(4));
                if (!cursor.isNull(5)) {
                    contact.setType(app.image.ContactType.findByValue(cursor.getInt(5)));
                }
                contact.setPhotoUrl(cursor.getString(6));
                NoteListCursor.ShareRecipient recipient = new NoteListCursor.ShareRecipient(contact);
                recipient.userId = cursor.getInt(0);
                recipient.identityId = cursor.getLong(1);
                recipient.privilege = cursor.getInt(2);
                recipient.inSameBusiness = cursor.getInt(7) > 0;
                recipients.add(recipient);
            }
        } finally {
            cursor.close();
        }
        return recipients;
    }

    /** Drops the share of the note with the recipient of the given identity. */
    public void removeSharedNote(String guid, int identityId) {
        writableDb().delete("shared_notes", "note_guid=? AND recipient_identity=?",
                new String[]{guid, Integer.toString(identityId)});
    }

    /** Drops the share of the note with the given user. */
    public void removeSharedNoteRecipient(String guid, int userId) {
        writableDb().delete("shared_notes", "note_guid=? AND user_id=?", new String[]{guid, Integer.toString(userId)});
    }

    public void updateSharedNotePrivilege(String guid, int identityId, int privilege) {
        ContentValues values = new ContentValues();
        values.put("privilege", privilege);
        writableDb().update("shared_notes", values, "note_guid=? AND recipient_identity=?",
                new String[]{guid, Integer.toString(identityId)});
    }

    // ---- the note's data as the note screen reads it (Account2.noteData())

    /** The number of shares of the note (its rows of shared_notes, which holds personal and linked notes alike). */
    public int getSharedCount(String guid, boolean linked) {
        return (int) queryLong(0, "SELECT COUNT(*) FROM shared_notes WHERE note_guid=?", guid);
    }

    /** Whether the note itself is shared with anyone. */
    public boolean isSharedNote(String guid, boolean linked) {
        return isNoteShared(guid);
    }

    /**
     * Whether the note sits in a shared notebook: a note of a linked notebook always does (another user or the
     * business shares it); a personal note does when its notebook has shares (rows of shared_nb).
     */
    public boolean isInSharedNotebook(String guid) {
        return hasNote(guid, true)
                || exists("SELECT 1 FROM notes JOIN shared_nb ON shared_nb.notebook_guid=notes.notebook_guid WHERE notes.guid=?", guid);
    }

    /** Only the note's owner changes who it is shared with: a personal note that no other user shares with us. */
    public boolean canModifySharePermissions(String guid) {
        return hasNote(guid, false) && !isSingleNoteShare(guid) && !isVelviTraNote(guid);
    }

    /** The service no longer has the note: it goes from the device as a sync drops an expunged note. */
    public void markExpunged(String guid) {
        boolean linked = isLinkedNote(guid);
        SQLiteDatabase db = writableDb();
        db.delete(notesTable(linked), "guid=?", new String[]{guid});
        db.delete(linked ? "linked_note_tag" : "note_tag", "note_guid=?", new String[]{guid});
        account.getLinkedNotebookProvider().notifyNoteUpdated(guid, linked);
    }

    /**
     * Drops the note's conflict mark (conflict_guid, the note it conflicted with); with conflictGuid, only a mark
     * naming that note. notify: the note's observers are told.
     */
    public void clearConflict(String guid, boolean linked, String conflictGuid, boolean notify) {
        ContentValues values = new ContentValues();
        values.putNull("conflict_guid");
        if (conflictGuid == null) {
            writableDb().update(notesTable(linked), values, "guid=?", new String[]{guid});
        } else {
            writableDb().update(notesTable(linked), values, "guid=? AND conflict_guid=?", new String[]{guid, conflictGuid});
        }
        if (notify) {
            account.getLinkedNotebookProvider().notifyNoteUpdated(guid, linked);
        }
    }

    public long getUpdatedTime(String guid, boolean linked) {
        return getLastUpdateTime(guid, linked);
    }

    /** The name of a user, as the account's shares (user_info) or contacts (identities) know it; null when unknown. */
    public String findContact(int userId) {
        String name = queryString("SELECT name FROM user_info WHERE user_id=?", Integer.toString(userId));
        return name != null ? name : queryString("SELECT name FROM identities WHERE user_id=? AND name IS NOT NULL",
                Integer.toString(userId));
    }
}
