/*
 * Models one pending clip job tied to a note. ClipRecord.create picks a subclass from the clip
 * type stored with the note, and each record carries the account, title, note guid, optional
 * linked notebook guid and type. The attempt count is read from the note's attribute data when a
 * record is built and written back by saveClipAttempt, so it persists between runs. A non-null
 * linked notebook guid moves both that lookup and that write to the linked tables. Subclasses
 * supply the content type and may override prepare, getPriority and getExtraData.
 */
package com.evernote.clipper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.note.model2.DataKind;
import com.evernote.client.Account2;
import com.evernote.provider.ProviderQuery;
import com.evernote.publicinterface.EvernoteContract;
import logging2.Logger2;
import com.evernote.shared.data.Converters;

import app.helper.ValueBuilders;

public abstract class ClipRecord {
    protected static final Logger2 LOG;

    static {
        String simpleName = ClipRecord.class.getSimpleName();
        LOG = Logger2.forTag(simpleName);
    }

    // enum for clip type. permanent db value passed as parm to constructor
    public enum ClipType {
        ARTICLE("article"),
        FULL_PAGE("full"),
        LOGIN_REQUIRED("login_required"),
        LOCAL("local"),

        FULL_PAGE_AND_LOCAL("full_and_local"),
        ;

        private final String mDbValue;

        ClipType(String mDbValue) {
            this.mDbValue = mDbValue;
        }

        @NonNull
        public static ClipType fromDbValue(String dbValue) {
            // unknown or null values map to full page
            ClipType clipType = FULL_PAGE;
            for (ClipType type : ClipType.values()) {
                // String.equals is false for a null argument and the stored strings are distinct,
                // so at most one constant matches; for example "full_and_local" yields
                // FULL_PAGE_AND_LOCAL, while any string that matches nothing leaves the default in
                // place.
                if (type.getDbValue().equals(dbValue)) {
                    clipType = type;
                }
            }
            return clipType;
        }

        public String getDbValue() {
            return mDbValue;
        }
    }

    protected final Account2 account;
    protected final String title;
    protected final String guid;
    protected final ClipType type;
    protected final String linkedNotebookGuid;
    /**
     * Not final, unlike the other fields, because saveClipAttempt changes it in memory.
     */
    protected int clipAttempts;

    public ClipRecord(Account2 account, String title, String guid, String linkedNotebookGuid, ClipType type) {
        this.account = account;
        this.title = title;
        this.guid = guid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.type = type;
        // isLinked reads linkedNotebookGuid, so that field must be assigned before this line. The
        // count is the ANDROID_CLIP_ATTEMPT attribute for this guid, converted to an integer, or 0
        // when no such row exists.
        this.clipAttempts = (int) ProviderQuery
                .from(isLinked() ? EvernoteContract.LinkedNoteAttributes.CONTENT_URI : EvernoteContract.NoteAttributes.CONTENT_URI)
                .column("value")
                .where("guid=? AND key=?")
                .whereArgs(guid, "ANDROID_CLIP_ATTEMPT")
                .execute(account)
                .convert(Converters.INTEGER)
                .orDefault(0);
    }

    public static ClipRecord create(Account2 account, String title, String guid, String linkedNotebookGuid, final String clipTypeDb, final String uriFilePath, final String localUuid) {
        // LOCAL ignores uriFilePath, FULL_PAGE_AND_LOCAL uses both the path and the local uuid,
        // and every other case keeps the parsed type in an InfoProvider; a null clipTypeDb becomes
        // FULL_PAGE and so an InfoProvider.
        ClipType clipType = ClipType.fromDbValue(clipTypeDb);

        switch (clipType) {
            case LOCAL:
                return new PageProcessMapper(account, title, guid, linkedNotebookGuid, localUuid);
            case FULL_PAGE_AND_LOCAL:
                return new JsRequest(account, title, guid, linkedNotebookGuid, uriFilePath, localUuid);
            case ARTICLE:
            case LOGIN_REQUIRED:
            case FULL_PAGE:
            default:
                return new InfoProvider(
                        account,
                        title,
                        guid,
                        linkedNotebookGuid,
                        clipType,
                        uriFilePath);
        }
    }


    /**
     * @return Content type representing what type of info the clip has.
     */
    public abstract String getContentType();

    public final int getClipAttempts() {
        return clipAttempts;
    }

    /**
     * @return additional info to be passed if necessary for an existing job
     */
    public String getExtraData() {
        return null;
    }

    public final String getLinkedNotebookGuid() {
        return linkedNotebookGuid;
    }

    public final String getGuid() {
        return guid;
    }

    public final String getTitle() {
        return title;
    }

    public final ClipType getType() {
        return type;
    }

    /**
     * Called to execute initial setup before the record's job begins.
     */
    public void prepare() throws Exception {}

    /**
     * @return priority of the record's job
     */
    public int getPriority() {
        return 3;
    }

    public boolean hasText(String text) {
        // True only for a non-null, non-empty string; whitespace-only text still counts as having
        // text.
        return !TextUtils.isEmpty(text);
    }

    public final boolean isLinked() {
        return linkedNotebookGuid != null;
    }

    /**
     * Allows client to save an attempt to it's note.
     */
    public final void saveClipAttempt(int clipAttempt) {
        // The in-memory count changes before the write, so it stays updated even if the database
        // write below fails.
        this.clipAttempts = clipAttempt;
        try {
            SQLiteDatabase writableDatabase = account.getDatabaseHelper().getWritableDatabase();

            // The linked or regular choice matches the one the constructor makes when reading. The
            // row is keyed by this guid and the ANDROID_CLIP_ATTEMPT key, with the count stored as
            // text.
            String table = isLinked() ? "linked_note_attribs_map_data" : "note_attribs_map_data";
            ContentValues values = new ContentValues();
            values.put("key", "ANDROID_CLIP_ATTEMPT");
            values.put("value", String.valueOf(clipAttempt));
            values.put("guid", guid);
            values.put("map_type", DataKind.APP_DATA.getValue());
            if (isLinked()) {
                values.put("linked_notebook_guid", linkedNotebookGuid);
            }

            // CONFLICT_REPLACE removes any existing row that collides on a unique constraint
            // before inserting, so a repeat save can overwrite the earlier value instead of
            // failing.
            writableDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers get no signal that the count was not
            // persisted.
            LOG.error("Error updating clip attempt", e);
        }
    }
}
