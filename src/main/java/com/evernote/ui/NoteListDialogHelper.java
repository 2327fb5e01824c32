package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.asynctask.ExpungeNoteAsyncTask;
import com.evernote.ui.helper.ThreadHelper;
import com.obnevio.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging2.Logger2;

/**
 * Dialog pieces of the note list and the note screen: the name check of the tag rename dialog
 * ({@link NameInputWatcher}) and the dialog that confirms deleting notes for good
 * ({@link ExpungeNoteDialogFragment}).
 */
public final class NoteListDialogHelper {

    static final Logger2 LOGGER = Logger2.forClass(NoteListDialogHelper.class);

    /** The longest tag name the rename field takes. */
    public static final int nameLengthLimit = 100;

    /**
     * The name check runs on this handler, off the main thread, once typing pauses; its result is
     * posted back to the fragment's handler.
     */
    static final Handler checkHandler = new Handler(ThreadHelper.getLooper());

    private NoteListDialogHelper() {
    }

    /** Asks to delete one note for good (the note screen of a note in the trash). */
    public static void show(EvernoteFragment fragment, String noteGuid, boolean linked) {
        showExpungeDialog(fragment, new ArrayList<>(Collections.singletonList(noteGuid)), linked);
    }

    /** Asks to delete the notes for good (the note list's selection). */
    public static void showExpungeDialog(EvernoteFragment fragment, ArrayList<String> noteGuids, boolean linked) {
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        ExpungeNoteDialogFragment.newInstance(noteGuids.size(), false, noteGuids, linked)
                .show(fragment.getChildFragmentManager(), "ExpungeNoteDialogFragment");
    }

    /** What a name check shows: a message (null hides it) and the dialog's button, enabled while no message shows. */
    static class ViewHolder {
        final WeakReference<EvernoteFragment> fragmentRef;
        final TextView messageView;
        final Button actionButton;

        ViewHolder(EvernoteFragment fragment, TextView messageView, Button actionButton) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.messageView = messageView;
            this.actionButton = actionButton;
        }
    }

    /**
     * Follows the name typed in the tag rename dialog: an empty name or the tag's own name keeps OK
     * disabled; any other name is looked up among the account's tags 600 ms after typing pauses,
     * and a name in use shows the message and keeps OK disabled.
     */
    public static class NameInputWatcher implements TextWatcher {
        final EvernoteFragment fragment;
        final String originalName;
        final EditText text;
        final TextView messageView;

        /** The dialog's OK button, set once the dialog shows. */
        public Button positiveButton;

        private final Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                checkName();
            }
        };

        public NameInputWatcher(EvernoteFragment fragment, String originalName, EditText text, TextView messageView) {
            this.fragment = fragment;
            this.originalName = originalName;
            this.text = text;
            this.messageView = messageView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkHandler.removeCallbacks(checkRunnable);
            if (positiveButton == null) {
                return;
            }
            String name = s.toString().trim();
            if (name.isEmpty() || name.equals(originalName)) {
                new NoteListHeaderUpdater(new ViewHolder(fragment, messageView, positiveButton), null).run();
                positiveButton.setEnabled(false);
                return;
            }
            // No rename while the check runs.
            positiveButton.setEnabled(false);
            checkHandler.postDelayed(checkRunnable, 600L);
        }

        /** On the check handler's thread. */
        void checkName() {
            if (!fragment.isAttachedToActivity()) {
                return;
            }
            final String name = text.getText().toString().trim();
            boolean exists = false;
            try {
                exists = fragment.getAccount().getDataProvider().tagNameExists(name, false);
            } catch (Exception e) {
                LOGGER.error("checkName: tag lookup failed", e);
            }
            final String message = exists ? fragment.mActivity.getString(R.string.tag_name_exists) : null;
            final ViewHolder holder = new ViewHolder(fragment, messageView, positiveButton);
            fragment.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A later edit has its own check coming: this answer is for older text.
                    if (name.equals(text.getText().toString().trim())) {
                        new NoteListHeaderUpdater(holder, message).run();
                    }
                }
            });
        }
    }

    /**
     * Confirms deleting notes for good; OK expunges them (ExpungeNoteAsyncTask) for the fragment
     * that shows this dialog, which gets the task's result.
     */
    public static class ExpungeNoteDialogFragment extends DialogFragment {

        private static final String ARG_COUNT = "ARG_COUNT";
        private static final String ARG_EMPTY_TRASH = "ARG_EMPTY_TRASH";
        private static final String ARG_GUIDS = "ARG_GUIDS";
        private static final String ARG_LINKED = "ARG_LINKED";

        /**
         * @param count the number of notes the message names
         * @param emptyTrash true when the notes are the whole trash
         * @param noteGuids the notes
         * @param linked the notes are in a linked notebook
         */
        public static ExpungeNoteDialogFragment newInstance(int count, boolean emptyTrash, List<?> noteGuids, boolean linked) {
            ArrayList<String> guids = new ArrayList<>();
            for (Object guid : noteGuids) {
                guids.add((String) guid);
            }
            Bundle args = new Bundle();
            args.putInt(ARG_COUNT, count);
            args.putBoolean(ARG_EMPTY_TRASH, emptyTrash);
            args.putStringArrayList(ARG_GUIDS, guids);
            args.putBoolean(ARG_LINKED, linked);
            ExpungeNoteDialogFragment dialog = new ExpungeNoteDialogFragment();
            dialog.setArguments(args);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = requireArguments();
            int count = args.getInt(ARG_COUNT);
            String message = new PluralFormatter(requireContext())
                    .format(R.string.plural_expunge_notes_message, "N", String.valueOf(count));
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(args.getBoolean(ARG_EMPTY_TRASH) ? R.string.empty_trash_title : R.string.expunge_notes_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, (dialog, which) -> expunge(args))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        private void expunge(Bundle args) {
            Fragment host = getParentFragment();
            if (!(host instanceof EvernoteFragment)) {
                return;
            }
            new ExpungeNoteAsyncTask(host, ((EvernoteFragment) host).getAccount(),
                    args.getStringArrayList(ARG_GUIDS), args.getBoolean(ARG_LINKED)).executeMultiNoteTask();
        }
    }
}
