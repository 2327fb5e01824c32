/*
 * Base for a web clip tied to a note; its factories pick the subclass from the ClipType. LOCAL and
 * FULL_PAGE_AND_LOCAL get their own clippers and every other type gets a URL clipper. Each item
 * tracks how many clip attempts were made: the constructor loads the count from the note's
 * attributes, and saveAttempts writes it back, updating the cached value only on success. A
 * non-null linked notebook GUID marks a linked note and selects which URI and table are read and
 * written.
 */
package com.evernote.clipper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;

import query.Converter;
import app.note.model2.DataKind;
import logging2.Logger2;

public abstract class ClipItem {

    protected static final Logger2 LOG = Logger2.forTag(ClipItem.class.getSimpleName());
    protected final Account2 account;
    protected final String title;
    protected final String guid;
    protected final String linkedNotebookGuid;
    protected final ClipType type;
    /**
     * Starts equal to type; unlike type it is not final, so subclasses can change it.
     */
    protected ClipType currentType;
    /**
     * Cached attempt count, set in the constructor and changed only after a successful
     * saveAttempts.
     */
    protected int attemptCount;

    public ClipItem(Account2 account, String title, String guid, String linkedNotebookGuid, ClipType type) {
        this.account = account;
        this.title = title;
        this.guid = guid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.type = type;
        this.currentType = type;
        // Runs a provider query during construction for the ANDROID_CLIP_ATTEMPT value of this
        // guid, from the linked or plain attribute URI; a missing row gives 0.
        attemptCount = ProviderQueries.forUri(isLinkedNotebook() ? ProviderContract.LinkedNoteAttribsContract.URI : ProviderContract.NoteAttribsContract.URI)
                .columns("value")
                .where("guid=? AND key=?")
                .args(guid, "ANDROID_CLIP_ATTEMPT")
                .execute(account).first(Converter.INTEGER).orElse(0);
    }

    /**
     * localUuid is not used here: local clippers get a null uuid, whereas createFromDbRow passes
     * the stored one on.
     */
    public static ClipItem create(Account2 account, String title, String guid, String linkedNotebookGuid, ClipType type, String url, String localUuid) {
        switch (type) {
            case LOCAL:
                return new LocalWebClipper(account, title, guid, linkedNotebookGuid, null);
            case FULL_PAGE_AND_LOCAL:
                return new CombinedWebClipper(account, title, guid, linkedNotebookGuid, url, null);
        }
        return new UrlWebClipper(account, title, guid, linkedNotebookGuid, type, url);
    }

    /**
     * Rebuilds an item from stored column values; an unknown type string falls back to FULL_PAGE
     * and so becomes a URL clipper.
     */
    public static ClipItem createFromDbRow(Account2 account, String title, String guid, String linkedNotebookGuid, String type, String url, String localUuid) {
        ClipType tempType = ClipType.fromDbValue(type);
        switch (tempType) {
            case LOCAL:
                return new LocalWebClipper(account, title, guid, linkedNotebookGuid, localUuid);
            case FULL_PAGE_AND_LOCAL:
                return new CombinedWebClipper(account, title, guid, linkedNotebookGuid, url, localUuid);
        }
        return new UrlWebClipper(account, title, guid, linkedNotebookGuid, tempType, url);
    }

    /**
     * Hook run before clipping; it does nothing by default.
     */
    public void prepare() throws Exception {
    }

    /**
     * Default attempt limit; subclasses may override it.
     */
    public int getMaxAttempts() {
        return 3;
    }

    /**
     * Returns false if the insert fails or any exception is thrown, logging the exception and
     * leaving attemptCount unchanged.
     */
    public final boolean saveAttempts(int attempts, String guid) {
        try {
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            String mapTable = isLinkedNotebook() ? "linked_note_attribs_map_data" : "note_attribs_map_data";
            ContentValues values = new ContentValues();
            values.put("key", "ANDROID_CLIP_ATTEMPT");
            values.put("value", String.valueOf(attempts));
            values.put("guid", guid);
            values.put("map_type", DataKind.APP_DATA.getValue());
            if (isLinkedNotebook()) {
                values.put("linked_notebook_guid", linkedNotebookGuid);
            }
            // Conflict code 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row that clashes on a
            // unique constraint is replaced rather than duplicated; the call returns -1 on
            // failure.
            long result = db.insertWithOnConflict(mapTable, null, values, 5);
            if (result < 0) {
                return false;
            }
            attemptCount = attempts;
            return true;
        } catch (Exception e) {
            LOG.error("Error updating clip attempt", e);
            return false;
        }
    }

    public final int getAttemptCount() {
        return attemptCount;
    }

    /**
     * Null by default; subclasses that carry a URL may override it.
     */
    public String getSourceUrl() {
        return null;
    }

    public final ClipType getType() {
        return type;
    }

    public final ClipType getCurrentType() {
        return currentType;
    }

    public final boolean isLinkedNotebook() {
        return linkedNotebookGuid != null;
    }

    /**
     * Only checks that the string is non-empty, so any non-empty string passes.
     */
    public boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url);
    }

    /**
     * Discards the result of saveAttempts, so a failed write shows up only in the log.
     */
    public final void updateAttempts(int attempts) {
        saveAttempts(attempts, guid);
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

    public enum ClipType {
        ARTICLE("article"),
        FULL_PAGE("full"),
        LOGIN_REQUIRED("login_required"),
        LOCAL("local"), FULL_PAGE_AND_LOCAL("full_and_local");

        private final String mDbValue;

        ClipType(String value) {
            this.mDbValue = value;
        }

        public String getDbValue() {
            return mDbValue;
        }

        /**
         * Matches case-sensitively; a null or unknown value yields FULL_PAGE, never null.
         */
        @NonNull
        public static ClipType fromDbValue(String value) {
            for (ClipType clipType : ClipType.values()) {
                if (clipType.getDbValue().equals(value)) {
                    return clipType;
                }
            }
            return FULL_PAGE;
        }
    }
}
