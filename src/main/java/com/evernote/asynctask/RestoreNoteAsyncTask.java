/*
 * Restores notes from the Recycle Bin one at a time in the background and returns a TaskSummary
 * with each note marked as succeeded or failed. For each GUID, the code resolves the GUID to its
 * current mapping and locks the original and resolved GUIDs in the draft lock manager. It then
 * re-resolves to confirm the mapping has not changed, and restores the note through the account's
 * UI helper only if the note is inactive and its permissions allow changing its active state. The
 * locks are always released in the finally block, even when a step throws.
 */
package com.evernote.asynctask;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.client.NoteGuidResolver;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NotePermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lock.DraftLockManager;
import logging2.Logger2;

/**
 * Background task to move notes out of the Recycle Bin. The notes are restored
 * one after another.
 */
public class RestoreNoteAsyncTask extends MultiNoteAsyncTask {
  //==========================================================================================
  // Attributes
  //==========================================================================================

    protected static final Logger2 LOG4 = Logger2.forTag("RestoreNoteAsyncTask");
    /**
     * Defensive copy of the GUIDs to restore; they are processed in list order.
     */
    private List<String> noteGuids;

    /**
     * Passed to every resolver, permission lookup and notes URI call, so all notes in one task are
     * treated as business or all as personal.
     */
    private boolean business;

  //==========================================================================================
  // Constructor
  //==========================================================================================

    public RestoreNoteAsyncTask(
            final EvernoteFragment fragment,
            final @NonNull Account2 account,
            final String noteGuid,
            final boolean isBusiness
                               ) {

        // A single GUID is wrapped in an immutable one-element list; the main constructor then
        // copies it.
        this(fragment, account, Collections.singletonList(noteGuid), isBusiness);
    }

    public RestoreNoteAsyncTask(
            final EvernoteFragment fragment,
            final @NonNull Account2 account,
            final List<String> noteGuids,
            final boolean isBusiness
                               ) {

        super(fragment, account);
        this.business = isBusiness;

        // Keep a copy of the caller's list
        this.noteGuids = new ArrayList<String>(noteGuids);
    }


  //==========================================================================================
  // Override Methods
  //==========================================================================================

    @Override
    protected TaskSummary doInBackground(Void[] params) {

        // The count starts at 0 and is raised once per GUID attempted, so it includes notes that
        // later fail.
        final TaskSummary summary = new TaskSummary(account, TaskMode.RESTORE, 0);
        LOG4.debug("doInBackground - restoring " + noteGuids.size() + " note(s)", null);

        // Traverse the selected notes to move
        for (final String noteGuid : noteGuids) {

            // Cancellation is checked only between notes, so a note already being restored
            // finishes first; the summary returned covers just the notes handled so far.
            if (isCancelled()) {
                LOG4.debug("doInBackground - isCancelled() returned true so returning early", null);
                return summary;
            }

            // Keep track of total count.
            summary.count++;

            // Keep track of the original note guid when processing, so the
            // original guid can be unlocked afterwards
            String originalGuid = noteGuid;
            NoteGuidResolver.GuidMapping mapping = null;
            boolean locked = false;

            // Try to restore the note
            try {
                // If resolution throws, mapping stays null and locked stays false, so the finally
                // block unlocks nothing and the note is recorded as failed.
                mapping = NoteGuidResolver.resolveNoteMappingForAccount(account, noteGuid, business);
                if (originalGuid.equals(mapping.getResolvedGuid())) {
                    DraftLockManager
                            .getInstance()
                            .lock(originalGuid)
                    ;
                } else {
                    // The original GUID is locked first and then the resolved one; the finally
                    // block releases them in the reverse order.
                    final DraftLockManager lockManager = DraftLockManager.getInstance();
                    final String resolvedGuid = mapping.getResolvedGuid();
                    lockManager.lock(originalGuid);
                    try {
                        lockManager.lock(resolvedGuid);
                    } catch (Exception e) {
                        // Releases the first lock before rethrowing so that a failed second lock
                        // leaves nothing held; the outer catch then records the failure.
                        lockManager.unlock(originalGuid);
                        throw e;
                    }
                }
                // Set only after every needed lock is held, so the finally block never unlocks a
                // GUID this iteration did not lock.
                locked = true;

                // The second resolution, made while the locks are held, detects a mapping that
                // changed between the first lookup and locking; any mismatch, an already active
                // note or a permission that forbids activation counts as a failure.
                if (mapping.isSameMapping(NoteGuidResolver.resolveNoteMappingForAccount(account, noteGuid, business))
                        && !NoteGuidResolver.isNoteActiveForAccount(account, mapping.getResolvedGuid(), business)
                        && !NotePermissionHelper.getNotePermissions(account, mapping.getResolvedGuid()).noSetIsActive) {

                    final Uri noteUri = ProviderContract.getNotesUri(true, business);
                    final int numUpdated = account
                            .getUiHelper()
                            .restoreNote(mapping.getResolvedGuid(), noteUri)
                    ;

                    // Count the note as restored only if something was updated
                    if (numUpdated > 0) {
                        // Successes are recorded under the resolved GUID, while every failure path
                        // records the original GUID.
                        summary.addSucceededItem(mapping.getResolvedGuid());
                        LOG4.debug("doInBackground - restored original=" + originalGuid + " actual="
                                + mapping.getResolvedGuid() + " depth="
                                + mapping.getDepth(), null);
                    } else {
                        summary.addFailedItem(originalGuid);
                    }
                } else {
                    summary.addFailedItem(originalGuid);
                }
            } catch (Exception ex) {
                LOG4.error("doInBackground - failed restoring " + originalGuid,
                        ex);
                summary.addFailedItem(originalGuid);
            } finally {
                // make sure to release the lock once it was taken
                if (locked && mapping != null) {
                    // the resolved guid too when it was locked apart from the original
                    if (!originalGuid.equals(mapping.getResolvedGuid())) {
                        DraftLockManager.getInstance().unlock(mapping.getResolvedGuid());
                    }
                    DraftLockManager
                            .getInstance()
                            .unlock(originalGuid)
                    ;
                }
            }
        }

        return summary;
    }
}
