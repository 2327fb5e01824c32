/*
 * Moves each note listed in moves into the notebook and account its entry names, one note at a
 * time on the calling thread, and collects the outcome in a TaskSummary. For each entry it locks
 * the note, resolves the note's current guid, notebook and title in the source account, runs a
 * move precheck and then the move itself synchronously, and records success or failure. An
 * exception or failed step in one entry is logged and recorded as a failure instead of ending the
 * loop, so later notes are still attempted.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteFragment;

import java.io.IOException;
import java.util.List;

import lock.DraftLockManager;
import logging2.Logger2;

public class UndoMoveNotesAsyncTask extends MultiNoteAsyncTask {

    /*
     * **************************************************
     * Constants
     * **************************************************
     */

    protected static final Logger2 LOGGER = Logger2.forTag("UndoMoveNotesAsyncTask");

    /*
     * **************************************************
     * Fields
     * **************************************************
     */

    /*
     * This list stores the source and target information from each move operation.
     */
    protected List<MoveNotesAsyncTask.MoveNoteInfo> moves;

    /*
     * **************************************************
     * Constructors
     * **************************************************
     */

    public UndoMoveNotesAsyncTask(EvernoteFragment evfrag, @NonNull Account2 account, List<MoveNotesAsyncTask.MoveNoteInfo> moves) {
        super(evfrag, account);
        this.moves = moves;
    }

    /*
     * **************************************************
     * AsyncTask Methods
     * **************************************************
     */

    @Override
    protected TaskSummary doInBackground(Void... params) {

        // count starts at 0 and rises once per entry, failed ones included, so an empty list
        // yields a summary counting zero items.
        TaskSummary summary = new TaskSummary(this.account, TaskMode.UNDO_MOVE, 0);

        for (MoveNotesAsyncTask.MoveNoteInfo move : moves) {

            summary.count++;

            // These are declared outside the try so that the finally block and the later log line
            // can use whatever was resolved before a failure. They stay null or false if the lock
            // or the guid lookup throws.
            String updatedGuid = null;
            String origTitle = null;
            boolean error = false;

            try {
                boolean fromLinked = move.fromLinked;
                Account2 srcAcct = move.srcAccount;

                // The stored guid stays locked through the precheck and the move, and finally
                // releases it on every path.
                DraftLockManager.getInstance().lock(move.noteGuid);     // lock the note guid

                // The note may now have a different guid than the one stored, so every later
                // lookup and the move use updatedGuid.
                updatedGuid = EvernoteService.getUpdatedGuid(srcAcct, move.noteGuid, 0);

                String destNotebookGuid;
                // The note's current notebook is looked up differently for linked and personal
                // notebooks. It becomes the precheck's source notebook, while
                // move.destNotebookGuid is the target.
                if (fromLinked) {
                    destNotebookGuid = srcAcct.getUiHelper().getLinkedNotebookGuid(updatedGuid);
                } else {
                    destNotebookGuid = srcAcct.getUiHelper().getNotebookGuid(updatedGuid,false);
                }

                origTitle = srcAcct.getUiHelper().getNoteTitle(updatedGuid, fromLinked);

                MoveNotePreCheckAsyncTask precheck = new MoveNotePreCheckAsyncTask(Evernote.getAppContext(), srcAcct,
                        move.destAccount,
                        updatedGuid,
                        destNotebookGuid,
                        fromLinked,
                        move.destNotebookGuid,
                        move.destIsBusiness,
                        null,
                        origTitle,
                        move.extraInfo,
                        getClass().getName() );

                // The precheck and the move both run through doInBackgroundWork directly,
                // synchronously on this thread. Each one is judged only by
                // backgroundWorkCompletedSuccessfully.
                precheck.runInLegacyMode(false);
                precheck.doInBackgroundWork();

                if (precheck.backgroundWorkCompletedSuccessfully()) {
                    // The move is built from the precheck's bridge helper, so it runs only after a
                    // successful precheck.
                    MoveNoteAsyncTask moveNote = new MoveNoteAsyncTask(
                            precheck.getMoveNotePreCheckerBridgerHelper()
                    );

                    moveNote.doInBackgroundWork();

                    if (!moveNote.backgroundWorkCompletedSuccessfully()) {
                        error = true;
                    } else {
                        error = false;
                    }
                } else {
                    error = true;
                }

            } catch (Exception ex) {
                LOGGER.error("doInBackground - exception thrown: ", ex);
                error = true;
            } finally {
                // release the note guid
                try {
                    // Unlock uses the same stored guid as the lock. Its exceptions are swallowed
                    // so the outcome below is still recorded.
                    DraftLockManager.getInstance().unlock(move.noteGuid);
                } catch (Exception ioe) {
                } // ignored

                if (error) {
                    // A failure is keyed by the updated guid when it was resolved, else by the
                    // stored guid. A success always has an updated guid, since the move ran.
                    summary.addFailedItem(updatedGuid != null ? updatedGuid : move.noteGuid);
                } else {
                    summary.addSucceededItem(updatedGuid);
                }
            }

            if (error) {
                // origTitle is still null here when the failure came before the title lookup.
                LOGGER.debug("UNDO MOVE failed for note : " + origTitle, null);
            }
        }

        return summary;
    }
}
