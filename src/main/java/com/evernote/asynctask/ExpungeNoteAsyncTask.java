/*
 * Permanently removes a selection of notes, first on the server and then locally, while background
 * sync is paused. doInBackground stops sync, runs processGuids, and re-enables sync on both the
 * normal and the throwing path. processGuids re-downloads every note to check it, expunges on the
 * server in batches, and then expunges locally only the notes whose batch went through, adding
 * each to the TaskSummary. The failureCode it leaves behind is read afterwards by showFinalDialog
 * to pick the error message.
 */
package com.evernote.asynctask;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteStoreConnection;
import com.evernote.util.DialogFactory;
import com.obnevio.R;

import app.component.ComponentResolver;
import logging2.Logger2;
import app.image.Note;
import app.sync.NoteSync;
import tracking.NoteEventLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpungeNoteAsyncTask extends MultiNoteAsyncTask
{
    /**
     * 0 means no failure and shows no dialog; 1 is cancellation during the check pass; 2 is a note
     * that failed the check; 3 is a server expunge error.
     */
    private int failureCode;
    private final List<String> guids;
    private final boolean includeLinked;
    protected static final Logger2 LOG3 = Logger2.forClass(ExpungeNoteAsyncTask.class);

    /**
     * A null list becomes an empty one, so doInBackground takes its no-notes path; a non-null list
     * is stored as given, not copied.
     */
    public ExpungeNoteAsyncTask(@Nullable Fragment fragment, @NonNull Account2 account, List<String> list, boolean includeLinked)
    {
        super(fragment, account);
        List<String> guidList;
        if (list == null) {
            guidList = new ArrayList<>();
        } else {
            guidList = list;
        }
        this.guids = guidList;
        this.includeLinked = includeLinked;
    }

    /**
     * True when the downloaded note has a positive deleted value, or when its update sequence
     * number equals the locally stored one. Any download error is logged and counts as false, so
     * the whole expunge is refused with code 2.
     */
    private boolean isNoteDeleted(String guid)
    {
        try {
            Note downloadNote = NoteSync.getInstance().downloadNote(this.account, guid);
            if (downloadNote.isSetDeleted() && downloadNote.getDeleted() > 0) {
                return true;
            }
            if (downloadNote.getUpdateSequenceNum() == this.account.getUiHelper().getLocalUpdateSequenceNum(guid)) {
                return true;
            }
        } catch (Exception e) {
            LOG3.error("Couldn't fetch note", e);
        }
        return false;
    }

    private void processGuids(TaskSummary taskSummary)
    {
        // Every note must pass the check before anything is expunged. Cancellation is only checked
        // after a note passes, so a failing note wins over a cancel.
        for (String guid : this.guids) {
            if (!isNoteDeleted(guid)) {
                this.failureCode = 2;
                return;
            } else if (isCancelled()) {
                this.failureCode = 1;
                return;
            }
        }
        // Holds only guids whose server batch call returned without throwing, so the local expunge
        // below follows the server.
        ArrayList expungedGuids = new ArrayList(this.guids.size());
        NoteStoreConnection noteStoreConnection = null;
        try {
            BaseSession sessionForAccount = EvernoteService.getSessionForAccount(this.account);
            noteStoreConnection = sessionForAccount.getSyncConnection();
            List<String> guidList = this.guids;
            int size = this.guids.size();
            // expunge on the server in batches of 100
            for (int i = 0; i < size; i += 100) {
                // With 250 guids the slices are [0,100), [100,200) and [200,250); if the second
                // call throws, only the first 100 reach expungedGuids and failureCode becomes 3.
                List subList = guidList.subList(i, Math.min(this.guids.size(), i + 100));
                sessionForAccount.expungeNotes(noteStoreConnection, subList);
                expungedGuids.addAll(subList);
                // Batches already sent before a cancel are still expunged locally below, and no
                // failure code is set.
                if (isCancelled()) {
                    break;
                }
            }
        } catch (Exception e) {
            LOG3.error("Couldn't expunge notes", e);
            this.failureCode = 3;
        } finally {
            if (noteStoreConnection != null) {
                noteStoreConnection.close();
            }
        }
        // Runs even after a server error or a closed connection, so the local database and summary
        // match the batches that succeeded.
        Iterator iterator = expungedGuids.iterator();
        while (iterator.hasNext()) {
            String guid = (String) iterator.next();
            this.account.getUiHelper().expungeNote(guid);
            NoteEventLogger.log("expunged via multi-select", this.account.getUiHelper().describeNote(guid, this.includeLinked));
            taskSummary.addSucceededItem(guid);
        }
    }

    @Override
    protected void showFinalDialog(@NonNull FragmentManager fragmentManager)
    {
        PluralFormatter formatter = ComponentResolver.INSTANCE.getFromFragment(this.fragment, PluralFormatterProvider.class).getFormatter();
        // Code 2 reports the whole selection because nothing was expunged; code 3 reports guids
        // missing from the result's succeeded items, e.g. 250 selected with 100 succeeded shows
        // 150.
        int code = this.failureCode;
        if (code == 2) {
            String quantityString = formatter.format(R.string.plural_notes_expunged_error_restored, "N", Integer.toString(this.guids.size()));
            int requestCode = ErrorDialogFragment.requestCode;
            Bundle createBundle = AsyncTaskHelper.bundleWithString("EXTRA_MESSAGE", quantityString);
            ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
            errorDialogFragment.setArguments(createBundle);
            errorDialogFragment.show(fragmentManager, "ErrorDialogFragment");
        } else if (code == 3) {
            String quantityString = formatter.format(R.string.plural_notes_expunged_error_server, "N", Integer.toString(this.guids.size() - this.result.getSucceededItems().size()));
            int requestCode = ErrorDialogFragment.requestCode;
            Bundle createBundle = AsyncTaskHelper.bundleWithString("EXTRA_MESSAGE", quantityString);
            ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
            errorDialogFragment.setArguments(createBundle);
            errorDialogFragment.show(fragmentManager, "ErrorDialogFragment");
        }
    }

    @Override
    protected boolean showCancelButton()
    {
        return false;
    }

    @Override
    protected TaskSummary doInBackground(Void... params)
    {
        // An early return leaves failureCode at 0, so no error dialog follows.
        TaskSummary taskSummary = new TaskSummary(this.account, TaskMode.EXPUNGE, 0);
        if (this.account == null) {
            LOG3.error("AccountInfo is null", null);
            return taskSummary;
        } else if (this.guids.isEmpty()) {
            LOG3.warn("No notes to expunge", null);
            return taskSummary;
        } else {
            // The catch restarts sync and rethrows, so a failure inside processGuids never leaves
            // sync disabled.
            try {
                EvernoteService.disableAndStopSync();
                LOG3.info("Sync disabled", null);
                processGuids(taskSummary);
            } catch (Throwable t) {
                EvernoteService.syncAfterImport("ExpungeNoteAsyncTask");
                LOG3.info("Sync enabled", null);
                throw t;
            }
            EvernoteService.syncAfterImport("ExpungeNoteAsyncTask");
            LOG3.info("Sync enabled", null);
            return taskSummary;
        }
    }

    /**
     * onCreateDialog reads EXTRA_MESSAGE from its arguments unconditionally, so it must be created
     * with those arguments set.
     */
    public static class ErrorDialogFragment extends DialogFragment
    {
        public static final int requestCode = 0;

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle)
        {
            return DialogFactory.createPaddedEnAlertDialogBuilder(getContext()).setTitle(R.string.error).setMessage(getArguments().getString("EXTRA_MESSAGE")).setPositiveButton(R.string.ok, null).create();
        }
    }
}
