package com.evernote.asynctask;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.Evernote;
import com.evernote.client.SyncService;
import com.evernote.util.AccountUtils;

import app.image.Note;

import logging2.Logger2;

/**
 * Moves one note as its pre-check resolved it. Between own notebooks of one account the note's
 * notebook is changed and the note is marked dirty, so the next sync sends the change. Otherwise
 * (linked or business notebooks, or legacy mode) the note is copied into the destination notebook
 * by {@link DuplicateNoteAsyncTask} (title kept) and the original goes to the trash.
 */
public class MoveNoteAsyncTask {

    protected static final Logger2 LOGGER = Logger2.forTag("MoveNoteAsyncTask");

    private final MoveNotePreCheckAsyncTask.MoveNotePreCheckerBridgerHelper helper;
    private boolean completedSuccessfully;
    private String movedNoteGuid;

    public MoveNoteAsyncTask(MoveNotePreCheckAsyncTask.MoveNotePreCheckerBridgerHelper helper) {
        this.helper = helper;
    }

    public void doInBackgroundWork() {
        completedSuccessfully = false;
        try {
            if (!helper.legacyMode && MoveNotePreCheckAsyncTask.isPlainMove(helper.srcAccount, helper.destAccount,
                    helper.fromLinked, helper.destIsLinked)) {
                ContentValues values = new ContentValues();
                values.put("notebook_guid", helper.destNotebookGuid);
                values.put("dirty", 1);
                SQLiteDatabase db = helper.srcAccount.getDatabase().getWritableDatabase();
                completedSuccessfully = db.update("notes", values, "guid=? AND is_active=1", new String[]{helper.noteGuid}) == 1;
                movedNoteGuid = helper.noteGuid;
            } else {
                String linkedNotebookGuid = helper.fromLinked ? helper.srcAccount.getUiHelper().getLinkedNotebookGuid(helper.noteGuid) : null;
                boolean businessCopy = helper.srcAccount.getNoteStoreProvider().isBusinessNotebook(helper.destNotebookGuid);
                // the copy task works on the default account's notes
                if (!helper.srcAccount.equals(AccountUtils.defaultAccount())) {
                    LOGGER.warn("doInBackgroundWork - a copy move needs the default account", null);
                    return;
                }
                DuplicateNoteAsyncTask copy = new DuplicateNoteAsyncTask((Activity) null, helper.noteGuid, linkedNotebookGuid,
                        helper.fromLinked, helper.destNotebookGuid, businessCopy, null, null, null);
                Note note = copy.doBackgroundWork();
                if (note == null || !copy.backgroundWorkCompletedSuccessfully()) {
                    return;
                }
                movedNoteGuid = note.getGuid();
                ContentValues values = new ContentValues();
                values.put("is_active", 0);
                values.put("deleted", System.currentTimeMillis());
                values.put("dirty", 1);
                SQLiteDatabase db = helper.srcAccount.getDatabase().getWritableDatabase();
                completedSuccessfully = db.update(helper.fromLinked ? "linked_notes" : "notes", values, "guid=?",
                        new String[]{helper.noteGuid}) > 0;
            }
            if (completedSuccessfully) {
                SyncService.triggerSync(Evernote.getAppContext(), null, "MoveNoteAsyncTask::doInBackgroundWork");
            }
        } catch (Exception e) {
            LOGGER.error("doInBackgroundWork - failed moving " + helper.noteGuid, e);
        }
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return completedSuccessfully;
    }

    /** The guid the note has after the move (a copy gets a new one). */
    public String getMovedNoteGuid() {
        return movedNoteGuid;
    }
}
