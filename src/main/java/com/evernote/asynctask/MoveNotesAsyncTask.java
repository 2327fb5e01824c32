package com.evernote.asynctask;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

import lock.DraftLockManager;
import logging2.Logger2;

/**
 * Moves notes into another notebook, one at a time through a pre-check and a
 * {@link MoveNoteAsyncTask}. Each moved note is recorded as a {@link MoveNoteInfo} that leads
 * back to where it was, and the summary's "undo" runs {@link UndoMoveNotesAsyncTask} over them.
 */
public class MoveNotesAsyncTask extends MultiNoteAsyncTask {

    protected static final Logger2 LOGGER = Logger2.forTag("MoveNotesAsyncTask");

    /** One move to replay: the note where it is now (src) and where it goes (dest). */
    public static class MoveNoteInfo {
        public final String noteGuid;
        public final Account2 srcAccount;
        public final Account2 destAccount;
        public final boolean fromLinked;
        public final String destNotebookGuid;
        public final boolean destIsBusiness;
        public final String extraInfo;

        MoveNoteInfo(String noteGuid, Account2 srcAccount, Account2 destAccount, boolean fromLinked,
                     String destNotebookGuid, boolean destIsBusiness, String extraInfo) {
            this.noteGuid = noteGuid;
            this.srcAccount = srcAccount;
            this.destAccount = destAccount;
            this.fromLinked = fromLinked;
            this.destNotebookGuid = destNotebookGuid;
            this.destIsBusiness = destIsBusiness;
            this.extraInfo = extraInfo;
        }
    }

    /** The summary of a move; its action undoes the moves that succeeded. */
    static class MoveSummary extends TaskSummary {
        final List<MoveNoteInfo> moves = new ArrayList<>();
        final EvernoteFragment fragment;

        MoveSummary(@NonNull Account2 account, int count, EvernoteFragment fragment) {
            super(account, TaskMode.MOVE, count);
            this.fragment = fragment;
        }

        @Nullable
        @Override
        protected String getActionText() {
            return fragment == null || moves.isEmpty() ? null : Evernote.getAppContext().getString(R.string.undo);
        }

        @Nullable
        @Override
        protected View.OnClickListener getActionListener() {
            return fragment == null || moves.isEmpty() ? null
                    : v -> new UndoMoveNotesAsyncTask(fragment, moves.get(0).srcAccount, moves).executeMultiNoteTask();
        }
    }

    private final Account2 destAccount;
    private final List<String> guids;
    private final boolean fromLinked;
    private final String destNotebookGuid;
    private final String destNotebookName;
    private final boolean destIsLinked;
    private final String extraInfo;

    public MoveNotesAsyncTask(EvernoteFragment fragment, @NonNull Account2 srcAccount, @NonNull Account2 destAccount,
                              List<String> guids, boolean fromLinked, String destNotebookGuid, String destNotebookName,
                              boolean destIsLinked, String extraInfo) {
        super(fragment, srcAccount);
        this.destAccount = destAccount;
        this.guids = guids;
        this.fromLinked = fromLinked;
        this.destNotebookGuid = destNotebookGuid;
        this.destNotebookName = destNotebookName;
        this.destIsLinked = destIsLinked;
        this.extraInfo = extraInfo;
    }

    @Override
    protected TaskSummary doInBackground(Void... params) {
        return moveNotes((EvernoteFragment) fragment, account, destAccount, guids, fromLinked, destNotebookGuid,
                destNotebookName, destIsLinked, extraInfo);
    }

    /** Moves the notes on the calling thread (no progress, no snackbar). */
    public static TaskSummary moveNote(@NonNull Account2 srcAccount, @NonNull Account2 destAccount, List<String> guids,
                                       boolean fromLinked, String destNotebookGuid, String destNotebookName,
                                       boolean destIsLinked, String extraInfo) {
        return moveNotes(null, srcAccount, destAccount, guids, fromLinked, destNotebookGuid, destNotebookName,
                destIsLinked, extraInfo);
    }

    private static TaskSummary moveNotes(EvernoteFragment fragment, Account2 srcAccount, Account2 destAccount,
                                         List<String> guids, boolean fromLinked, String destNotebookGuid,
                                         String destNotebookName, boolean destIsLinked, String extraInfo) {
        Context context = Evernote.getAppContext();
        MoveSummary summary = new MoveSummary(destAccount, 0, fragment);
        for (String guid : guids) {
            summary.count++;
            boolean locked = false;
            try {
                DraftLockManager.getInstance().lock(guid);
                locked = true;
                String updatedGuid = EvernoteService.getUpdatedGuid(srcAccount, guid, 0);
                String srcNotebookGuid = fromLinked ? srcAccount.getUiHelper().getLinkedNotebookGuid(updatedGuid)
                        : srcAccount.getUiHelper().getNotebookGuid(updatedGuid, false);
                String title = srcAccount.getUiHelper().getNoteTitle(updatedGuid, fromLinked);

                MoveNotePreCheckAsyncTask precheck = new MoveNotePreCheckAsyncTask(context, srcAccount, destAccount,
                        updatedGuid, srcNotebookGuid, fromLinked, destNotebookGuid, destIsLinked, destNotebookName,
                        title, extraInfo, MoveNotesAsyncTask.class.getName());
                precheck.runInLegacyMode(false);
                precheck.doInBackgroundWork();
                if (!precheck.backgroundWorkCompletedSuccessfully()) {
                    summary.addFailedItem(guid);
                    continue;
                }
                MoveNoteAsyncTask move = new MoveNoteAsyncTask(precheck.getMoveNotePreCheckerBridgerHelper());
                move.doInBackgroundWork();
                if (move.backgroundWorkCompletedSuccessfully()) {
                    summary.addSucceededItem(move.getMovedNoteGuid());
                    // the way back: from the destination to the notebook the note came from
                    summary.moves.add(new MoveNoteInfo(move.getMovedNoteGuid(), destAccount, srcAccount, destIsLinked,
                            srcNotebookGuid, fromLinked, extraInfo));
                } else {
                    summary.addFailedItem(guid);
                }
            } catch (Exception e) {
                LOGGER.error("moveNotes - failed moving " + guid, e);
                summary.addFailedItem(guid);
            } finally {
                if (locked) {
                    DraftLockManager.getInstance().unlock(guid);
                }
            }
        }
        return summary;
    }
}
