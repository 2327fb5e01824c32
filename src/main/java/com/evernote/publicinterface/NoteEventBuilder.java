package com.evernote.publicinterface;

import android.content.Intent;

import broadcast.ContentClass;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;

/**
 * Builds the "note saved" broadcast (com.obnevio.action.SAVE_NOTE_DONE) that the note list, the
 * gallery and the note screens listen to: they read "note_guid" (and "guid"), and "note_type" as
 * 1 new, 2 edit, 3 delete, 4 move. The other extras use the keys of NoteBroadcaster's queued
 * bundles ("updated_ms", "NOTEAPPDATA_VALUE") and ContentClass.writeToIntent.
 */
public class NoteEventBuilder {
    public static final String ACTION = "com.obnevio.action.SAVE_NOTE_DONE";

    private String guid;
    private int noteType;
    private boolean draft;
    private boolean synced;
    private ContentClass contentClass;
    private String source;
    private int errorCode;
    private long updated = -1;
    private Account2 account;
    private boolean reminderChanged;

    public NoteEventBuilder setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public NoteEventBuilder setNoteType(int noteType) {
        this.noteType = noteType;
        return this;
    }

    public NoteEventBuilder setDraft(boolean draft) {
        this.draft = draft;
        return this;
    }

    /** The content class may be null (not sent then). */
    public NoteEventBuilder setSynced(boolean synced, ContentClass contentClass) {
        this.synced = synced;
        this.contentClass = contentClass;
        return this;
    }

    /** The note's app data value for its content class (the source app's own data). */
    public NoteEventBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public NoteEventBuilder setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public NoteEventBuilder setUpdated(long updated) {
        this.updated = updated;
        return this;
    }

    /** The account the note belongs to (sent as the account extra). */
    public NoteEventBuilder setAccount(Account2 account) {
        this.account = account;
        return this;
    }

    /** Set when the note's reminder fields changed (or the new note carries a reminder). */
    public NoteEventBuilder setReminderChanged(boolean reminderChanged) {
        this.reminderChanged = reminderChanged;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(ACTION);
        if (guid != null) {
            intent.putExtra("note_guid", guid);
            intent.putExtra("guid", guid);
        }
        intent.putExtra("note_type", noteType);
        intent.putExtra("is_draft", draft);
        intent.putExtra("is_synced", synced);
        if (contentClass != null) {
            contentClass.writeToIntent(intent);
        }
        if (source != null) {
            intent.putExtra("NOTEAPPDATA_VALUE", source);
        }
        intent.putExtra("error_code", errorCode);
        if (updated >= 0) {
            intent.putExtra("updated_ms", updated);
        }
        if (reminderChanged) {
            intent.putExtra("reminder_changed", true);
        }
        if (account != null) {
            AccountUtils.accountManager().putAccountExtra(intent, account);
        }
        return intent;
    }
}
