/*
 * Deletes a list of notes in the background, one at a time, and collects the result for each note
 * in an UndoAction summary whose undo button restores the deleted notes. For each requested guid
 * it resolves the note's current guid mapping and locks both the requested and the resolved guid
 * in the draft lock manager. Under the lock it checks the mapping and the active state again, then
 * checks the note row and the delete permission before deleting through the account's UI helper. A
 * failed check or an exception records the requested guid as failed, while a success records the
 * resolved guid. Once the locks have been taken, the finally block releases them before the next
 * guid.
 */
package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.deletion.DeletionTracker;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.NoteGuidResolver;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NoteListCursor;

import lock.DraftLockManager;
import notestate.NoteFlags;
import logging2.Logger2;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DeleteNotesAsyncTask extends MultiNoteAsyncTask {

    protected static final Logger2 LOG = Logger2
            .forTag("DeleteNotesAsyncTask");

    /**
     * Guids as the caller passes them. Each one may resolve to a different current guid, and
     * failures are reported under these requested guids.
     */
    protected List<String> guids;
    /**
     * Chooses between linked and personal notes for every resolve, active check, cursor URI and
     * delete URI.
     */
    protected boolean includeLinked;

    public DeleteNotesAsyncTask(EvernoteFragment fragment,
                                @NonNull Account2 account,
                                List<String> guids,
                                boolean includeLinked) {
        super(fragment, account);

        this.guids = guids;
        this.includeLinked = includeLinked;
    }

    @Override
    protected TaskSummary doInBackground(Void... params) {
        Context context = Evernote.getAppContext();

        // holds the returned summary so that its undo listener can read the succeeded items later
        AtomicReference<UndoAction> undoAction = new AtomicReference<>(null);
        // The summary starts with a count of zero and count grows by one for each guid the loop
        // reaches, so after a cancellation it covers only the guids attempted so far.
        UndoAction undoActionInst = new UndoAction(this, account, TaskMode.DELETE,
                0, context, undoAction);
        undoAction.set(undoActionInst);

        for (String guid : guids) {
            // Cancellation is checked before each guid, so the note already being processed still
            // finishes and the partial summary is returned.
            if (isCancelled()) {
                LOG.debug("doInBackground - isCancelled() returned true so returning early", null);
                return undoActionInst;
            }

            undoActionInst.count++;

            // Set only after the lock step completes, so the finally block unlocks only when the
            // locks were taken.
            boolean draftMapLockHeld = false;
            NoteListCursor helper = null;
            NoteGuidResolver.GuidMapping mapping = null;
            try {
                // The mapping is resolved before locking so that both the requested and the
                // resolved guid can be locked, and it is resolved again once the locks are held.
                mapping = NoteGuidResolver.resolveNoteMappingForAccount(account, guid, includeLinked);
                // lock the requested guid and, if it resolves to another one, that one too
                if (guid.equals(mapping.getResolvedGuid())) {
                    DraftLockManager.getInstance().lock(guid);
                } else {
                    DraftLockManager lockManager = DraftLockManager.getInstance();
                    String actualGuid = mapping.getResolvedGuid();
                    lockManager.lock(guid);
                    lockManager.lock(actualGuid);
                }
                draftMapLockHeld = true;

                // resolve the latest state
                if (!mapping.isSameMapping(NoteGuidResolver.resolveNoteMappingForAccount(account, guid, includeLinked)) ||
                        !NoteGuidResolver.isNoteActiveForAccount(account, mapping.getResolvedGuid(), includeLinked)) {
                    LOG.warn("doInBackground - mapping or active state changed for " + guid, null);
                    undoActionInst.addFailedItem(guid);
                    continue;
                }

                // Reads the resolved note's row from the linked or personal notes provider; the
                // guid, state mask and title all come from row 0.
                helper = NoteListCursor.openWithPath(account, includeLinked ? ProviderContract.LinkedNotes.CONTENT_URI
                        : ProviderContract.Notes.CONTENT_URI, mapping.getResolvedGuid());
                // A null cursor, an empty result, a null guid or a state mask flagged as corrupted
                // all count as a failure for the requested guid.
                if (helper == null || helper.getCount() == 0 || helper.getGuid(0) == null
                        || NoteFlags.isCorrupted(helper.getStateMask(0))) {
                    LOG.warn("doInBackground - note missing or corrupted: " + mapping.getResolvedGuid(), null);
                    undoActionInst.addFailedItem(guid);
                    continue;
                }

                if (NotePermissionHelper.getNotePermissions(account, mapping.getResolvedGuid()).noSetIsActive) {
                    LOG.debug("doInBackground - "
                            + "no permission to delete note; skipping", null);
                    undoActionInst.addFailedItem(guid);
                    continue;
                }

                // The title is read before the delete so the deletion tracker can record it
                // afterwards.
                String message = helper.getTitle(0);

                // deleteNote returns a count of updated rows, and only a count above zero counts
                // as a deletion.
                int update = account.getUiHelper().deleteNote(mapping.getResolvedGuid(),
                        ProviderContract.getNotesUri(false, includeLinked));

                if (update > 0) {
                    DeletionTracker.track("via multi-select", message);

                    // The resolved guid, not the requested one, is stored as succeeded, because
                    // the undo listener restores exactly these guids.
                    undoActionInst.addSucceededItem(mapping.getResolvedGuid());

                    LOG.debug("doInBackground - deleted original=" + guid
                            + " actual=" + mapping.getResolvedGuid() + " depth="
                            + mapping.getDepth(), null);
                } else {
                    undoActionInst.addFailedItem(guid);
                }
            } catch (Exception e) {
                LOG.error("doInBackground - failed deleting note " + guid, e);
                undoActionInst.addFailedItem(guid);
            } finally {
                // the locks are released even if cleaning up the helper fails
                try {
                    if (helper != null) {
                        try {
                            // A failure while resetting the cursor is logged, and the unlocks
                            // below still run.
                            helper.reset();
                        } catch (Exception e) {
                            LOG.error("doInBackground - failed cleaning note helper " + guid, e);
                        }
                    }
                } finally {
                    if (draftMapLockHeld && mapping != null) {
                        // as taken: the resolved guid too when it differs from the requested one
                        if (!guid.equals(mapping.getResolvedGuid())) {
                            // The resolved guid is unlocked before the requested one, the reverse
                            // of the order in which they were locked.
                            DraftLockManager.getInstance().unlock(mapping.getResolvedGuid());
                        }
                        DraftLockManager.getInstance().unlock(guid);
                    }
                }
            }
        }

        return undoActionInst;
    }
}
