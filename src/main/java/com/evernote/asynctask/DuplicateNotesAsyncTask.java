/*
 * Duplicates a list of notes in the background by running a single-note duplicate task for each
 * guid on this worker thread, and records successes and failures in a TaskSummary. For each note,
 * the source notebook guid is looked up first, from linked or personal notebooks depending on
 * isLinked. That guid is then passed to the single-note task together with the shared target
 * settings: linked notebook, business copy, space guid and space id.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import logging2.Logger2;

import java.util.List;

public class DuplicateNotesAsyncTask extends MultiNoteAsyncTask {

    protected static final Logger2 LOG = Logger2
            .forTag("DuplicateNotesAsyncTask");


    /**
     * Kept here as well as in the superclass so it can be handed to every single-note duplicate
     * task.
     */
    private EvernoteFragment fragment;
    private List<String> noteGuids;
    private boolean isLinked;
    private String linkedNotebookGuid;
    private boolean isBusinessCopy;
    private String spaceGuid;
    private String spaceId;

    public DuplicateNotesAsyncTask(EvernoteFragment fragment,
                                   @NonNull Account2 account,
                                   List<String> noteGuids,
                                   boolean isLinked,
                                   String linkedNotebookGuid,
                                   boolean isBusinessCopy,
                                   String spaceGuid,
                                   String spaceId) {
        super(fragment, account);
        this.fragment = fragment;

        this.noteGuids = noteGuids;
        this.isLinked = isLinked;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.isBusinessCopy = isBusinessCopy;
        this.spaceGuid = spaceGuid;
        this.spaceId = spaceId;
    }

    @Override
    protected TaskSummary doInBackground(Void... params) {

        // The count starts at zero and grows for each note reached, so a cancelled run reports
        // only the notes it attempted.
        TaskSummary summary = new TaskSummary(account, TaskMode.DUPLICATE, 0);

        for (String noteGuid : noteGuids) {
            try {

                // Checked before each note. Notes already duplicated stay duplicated, and the
                // partial summary is returned.
                if (isCancelled()) {
                    LOG.debug(
                            "doInBackground - isCancelled() returned true so returning early",
                            null);
                    return summary;
                }

                summary.count++;

                String notebookGuid = (isLinked)
                        ? account.getUiHelper().getLinkedNotebookGuid(noteGuid)
                        : account.getUiHelper().getNotebookGuid(noteGuid, false);

                DuplicateNoteAsyncTask
                        duplicateNoteAsyncTask =
                        new DuplicateNoteAsyncTask(fragment, noteGuid, notebookGuid, isLinked,
                                linkedNotebookGuid, isBusinessCopy, spaceGuid, spaceId, null);
                // doBackgroundWork runs the single-note work directly on this thread, so notes are
                // duplicated one after another and the result can be checked right away.
                duplicateNoteAsyncTask.doBackgroundWork();

                if (duplicateNoteAsyncTask.backgroundWorkCompletedSuccessfully()) {
                    summary.addSucceededItem(noteGuid);
                } else {
                    summary.addFailedItem(noteGuid);
                }

            } catch (Exception e) {
                // An exception from the notebook lookup or from the duplicate marks only this note
                // as failed, and the other notes are still processed.
                LOG.error("doInBackground - exception thrown: ", e);
                summary.addFailedItem(noteGuid);
            }
        }

        return summary;
    }
}
