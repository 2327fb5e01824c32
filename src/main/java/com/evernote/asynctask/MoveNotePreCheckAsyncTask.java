package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteListCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logging2.Logger2;

/**
 * Checks a note move before it runs. For a selection (the list's form) it tells whether any note
 * leaves its place in a way that needs a warning: it goes to another account, or it is moved by
 * copying it into the destination and trashing the original (linked and business notebooks).
 * For one note (the form the undo uses) it resolves the note's current notebook and the
 * destination, and hands them to {@link MoveNoteAsyncTask} through its helper.
 */
public class MoveNotePreCheckAsyncTask extends AsyncTask<Void, Void, Object> {

    protected static final Logger2 LOGGER = Logger2.forTag("MoveNotePreCheckAsyncTask");

    /** The outcome of a selection's check. */
    public static class Result {
        /** True when at least one note is moved to another account or by copy and trash. */
        public final boolean showWarning;

        Result(boolean showWarning) {
            this.showWarning = showWarning;
        }
    }

    /** What the check resolved for one note: the move {@link MoveNoteAsyncTask} carries out. */
    public static class MoveNotePreCheckerBridgerHelper {
        final Account2 srcAccount;
        final Account2 destAccount;
        final String noteGuid;
        final String srcNotebookGuid;
        final boolean fromLinked;
        final String destNotebookGuid;
        final boolean destIsLinked;
        final boolean legacyMode;

        MoveNotePreCheckerBridgerHelper(Account2 srcAccount, Account2 destAccount, String noteGuid, String srcNotebookGuid,
                                        boolean fromLinked, String destNotebookGuid, boolean destIsLinked, boolean legacyMode) {
            this.srcAccount = srcAccount;
            this.destAccount = destAccount;
            this.noteGuid = noteGuid;
            this.srcNotebookGuid = srcNotebookGuid;
            this.fromLinked = fromLinked;
            this.destNotebookGuid = destNotebookGuid;
            this.destIsLinked = destIsLinked;
            this.legacyMode = legacyMode;
        }
    }

    private final Account2 srcAccount;
    private final Account2 destAccount;
    private final List<String> noteGuids;
    private final boolean fromLinked;
    private final String destNotebookGuid;
    private final boolean destIsLinked;
    private final TaskCallback<Object> callback;

    // the one-note form
    private String srcNotebookGuid;
    private String noteTitle;
    private String callerName;
    private boolean legacyMode;
    private boolean completedSuccessfully;
    private MoveNotePreCheckerBridgerHelper helper;

    private Exception exception;

    /** The check of a list selection; the result goes to the callback as a {@link Result}. */
    @SuppressWarnings("unchecked")
    public MoveNotePreCheckAsyncTask(EvernoteFragment fragment, @NonNull Account2 srcAccount, @NonNull Account2 destAccount,
                                     NoteListCursor noteList, Map<Integer, String> selectedNotes, boolean fromLinked,
                                     String destNotebookGuid, String destNotebookName, boolean destIsLinked,
                                     TaskCallback<?> callback) {
        this.srcAccount = srcAccount;
        this.destAccount = destAccount;
        this.noteGuids = new ArrayList<>(selectedNotes.values());
        this.fromLinked = fromLinked;
        this.destNotebookGuid = destNotebookGuid;
        this.destIsLinked = destIsLinked;
        this.callback = (TaskCallback<Object>) callback;
    }

    /**
     * The check of one note, run by the caller on its own thread with {@link #doInBackgroundWork()}.
     * destIsLinked: the destination is a linked (business) notebook.
     */
    public MoveNotePreCheckAsyncTask(Context context, @NonNull Account2 srcAccount, @NonNull Account2 destAccount,
                                     String noteGuid, String srcNotebookGuid, boolean fromLinked,
                                     String destNotebookGuid, boolean destIsLinked, String destNotebookName,
                                     String noteTitle, String extraInfo, String callerName) {
        this.srcAccount = srcAccount;
        this.destAccount = destAccount;
        this.noteGuids = new ArrayList<>();
        this.noteGuids.add(noteGuid);
        this.srcNotebookGuid = srcNotebookGuid;
        this.fromLinked = fromLinked;
        this.destNotebookGuid = destNotebookGuid;
        this.destIsLinked = destIsLinked;
        this.noteTitle = noteTitle;
        this.callerName = callerName;
        this.callback = null;
    }

    /** Legacy mode moves by copy and trash even where the notebook could just be changed. */
    public void runInLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    /** A move inside one account between own notebooks only changes the note's notebook. */
    static boolean isPlainMove(Account2 srcAccount, Account2 destAccount, boolean fromLinked, boolean destIsLinked) {
        return srcAccount.equals(destAccount) && !fromLinked && !destIsLinked;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            boolean showWarning = !isPlainMove(srcAccount, destAccount, fromLinked, destIsLinked);
            LOGGER.debug("doInBackground - " + noteGuids.size() + " note(s), warning=" + showWarning, null);
            return new Result(showWarning);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onPostExecute(exception, result);
        }
    }

    /** Resolves the one note's move; {@link #backgroundWorkCompletedSuccessfully()} tells if it can run. */
    public void doInBackgroundWork() {
        completedSuccessfully = false;
        String noteGuid = noteGuids.get(0);
        try {
            if (srcNotebookGuid == null) {
                LOGGER.warn("doInBackgroundWork - note not found: " + noteTitle + " (" + callerName + ")", null);
                return;
            }
            if (destAccount.getNoteStoreProvider().getNotebookNameOrShareName(destNotebookGuid, destIsLinked) == null) {
                LOGGER.warn("doInBackgroundWork - destination notebook not found: " + destNotebookGuid, null);
                return;
            }
            if (!srcAccount.equals(destAccount)) {
                // the copy step writes into the source account's note store only
                LOGGER.warn("doInBackgroundWork - moving a note to another account is not possible here", null);
                return;
            }
            helper = new MoveNotePreCheckerBridgerHelper(srcAccount, destAccount, noteGuid, srcNotebookGuid, fromLinked,
                    destNotebookGuid, destIsLinked, legacyMode);
            completedSuccessfully = true;
        } catch (Exception e) {
            LOGGER.error("doInBackgroundWork - failed checking " + noteGuid, e);
            exception = e;
        }
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return completedSuccessfully;
    }

    public MoveNotePreCheckerBridgerHelper getMoveNotePreCheckerBridgerHelper() {
        return helper;
    }
}
