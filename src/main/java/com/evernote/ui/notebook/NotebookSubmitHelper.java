/*
 * Validates and saves notebook names entered in the name dialog. buildNotebookDialog wires a
 * NotebookNameDialogFactory to a NotebookSubmitCallback, which later calls submitNotebook on the
 * main looper. That method checks the name, hands it to a NotebookSaveAction and, for new
 * notebooks, seeds the fragment's pending opener. The default action enqueues a save intent,
 * looking up the business workspace on a background thread when needed.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookNameDialogFactory;
import com.evernote.util.AccountUtils;
import com.evernote.util.DialogFactory;
import com.obnevio.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging2.Logger2;

public class NotebookSubmitHelper {

    protected static final Logger2 logger = Logger2.forTag(NotebookSubmitHelper.class.getSimpleName());
    Account2 account;
    EvernoteFragment fragment;
    Activity activity;
    /**
     * Bound to the main looper in the constructor, so work posted here runs on the UI thread.
     */
    Handler handler;
    private boolean isOffline = false;

    public NotebookSubmitHelper(EvernoteFragment fragment, Account2 account) {
        this.account = account;
        this.fragment = fragment;
        this.activity = fragment.mActivity;
        this.handler = new Handler(Looper.getMainLooper());
        // isOffline is set to the negation of account.isExpired(). It enables text watching in the
        // dialog and the name-exists check in submitNotebook.
        this.isOffline = !account.isExpired();
    }

    /**
     * Builds a one-button dialog whose OK only dismisses it. For notebooks, messageId 0 to 3 picks
     * blank, too long, invalid or exists. Stack errors have only 1 to 3, so (1, 0) gives a stack
     * title with no message.
     */
    public static Dialog buildErrorDialog(Activity activity, int titleId, int messageId) {
        AlertDialog.Builder builder = DialogFactory.createPaddedDialogBuilder(activity);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // 0 is a notebook name error, anything else a stack name error
        if (titleId == 0) {
            builder.setTitle(R.string.invalid_nb_title);
            switch (messageId) {
                case 0:
                    builder.setMessage(R.string.blank_nb_msg);
                    break;
                case 1:
                    builder.setMessage(R.string.long_nb_msg);
                    break;
                case 2:
                    builder.setMessage(R.string.invalid_nb_msg);
                    break;
                case 3:
                    builder.setMessage(R.string.exists_nb_msg);
                    break;

            }
        } else {
            builder.setTitle(R.string.invalid_stack_title);
            switch (messageId) {
                case 1:
                    builder.setMessage(R.string.long_stack_msg);
                    break;
                case 2:
                    builder.setMessage(R.string.invalid_stack_msg);
                    break;
                case 3:
                    builder.setMessage(R.string.exists_stack_msg);
                    break;
            }
        }
        return builder.create();
    }

    /**
     * Returns true only when a limit is reached, after scheduling dialog 85. An unusable account,
     * a failed count, or a count below the limit returns false. For example, with addFlag set, 50
     * notebooks and a max of 250, it returns false before the business check. With addFlag false
     * and a non-business notebook, nothing is checked and the dialog is shown.
     */
    public boolean canSubmit(boolean addFlag, boolean isBusiness) {
        if (!account.isUsable()) {
            logger.warn("user logged out", null);
            return false;
        }
        if (addFlag) {
            int count;
            try {
                count = account.getNoteStoreProvider().getNotebookCount(true);
            } catch (Exception e) {
                return false;
            }
            if (count < account.getAccountInfo().getUserNotebookMax()) {
                return false;
            }
        }
        if (account.getAccountInfo().isBusinessUser() && isBusiness) {
            if (account.getNoteStoreProvider().getBusinessNotebookCount() < account.getAccountInfo().getBusinessNotebookLimit()) {

                return false;
            }
        }
        // The dialog goes through runOnUiThread, so the call works from any thread, and true is
        // returned without waiting for the dialog.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                fragment.betterShowDialog(85);
            }
        });
        return true;
    }

    public Dialog buildNotebookDialog(final String workspaceName, boolean isNew, final NotebookQueries.NotebookState notebook, final NotebookSubmitListener listener, @NonNull final NotebookSaveAction saveAction) {
        // On a new notebook, any passed state is dropped, so the factory gets no existing
        // notebook.
        NotebookQueries.NotebookState nb = isNew ? null : notebook;

        NotebookNameDialogFactory dialogFactory = new NotebookNameDialogFactory(fragment.mActivity, account, 1);
        dialogFactory.setFragment(fragment);
        dialogFactory.setWorkspaceName(workspaceName);
        dialogFactory.setNewNotebook(isNew);
        dialogFactory.setExistingNotebook(nb);
        dialogFactory.setWatchTextEnabled(isOffline);
        return dialogFactory.createDialog(new NotebookSubmitCallback(this, isNew, listener, saveAction));
    }

    public Dialog createNotebookDialog(boolean isNew, final NotebookQueries.NotebookState notebook, final NotebookSubmitListener listener) {
        return buildNotebookDialog(null, isNew, notebook, listener, saveNotebookAction);
    }

    public void showErrorDialog(int titleId, int messageId) {
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        buildErrorDialog(activity, titleId, messageId).show();
    }

    /**
     * Returns true only when the name passes every check and is handed to action. Old name, stack
     * and guid are taken only when editing an existing notebook, so a new notebook is saved with a
     * null guid and stack.
     */
    protected boolean submitNotebook(String workspaceName, NotebookQueries.NotebookState existingNotebook, String name, boolean isNew, boolean checkOffline, boolean isBusiness, boolean checkLinked, boolean pendingNotebook, NotebookSubmitListener listener, @NonNull NotebookSaveAction action) {
        String oldName = null;
        String notebookGuid = null;
        String stackName = null;
        if (existingNotebook != null) {
            if (!isNew) {
                oldName = existingNotebook.name;
                stackName = existingNotebook.stack;
                notebookGuid = existingNotebook.guid;
            }
        }
        if (TextUtils.isEmpty(name)) {
            showErrorDialog(0, 0);
            return false;
        }
        // Length is checked before the pattern so that overlong names get the specific message.
        if (name.length() > 100) {
            showErrorDialog(0, 1);
            return false;
        }
        // The name must start and end with a character that is neither a control nor a space
        // separator, with up to 98 characters between that are not controls or line or paragraph
        // separators, giving 1 to 100 characters. For example, "Work" and "A B" match, while "
        // Work" fails.
        Pattern p = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$");
        Matcher m = p.matcher(name);
        if (!m.matches()) {
            showErrorDialog(0, 2);
            return false;
        }
        // An unchanged name on an edit returns false without saving or showing an error.
        if (name.equals(oldName)) {
            return false;
        }

        if (isOffline) {
            if (checkOffline && !checkLinked) {
                showErrorDialog(0, 3);
                return false;
            }
        }
        action.saveNotebook(account, notebookGuid, name, stackName, isBusiness, checkLinked, pendingNotebook, workspaceName);

        if (isNew && listener != null) {
            // Any listener passed with isNew must be a NotebookFragment.NewNotebookListener; any
            // other type makes this cast throw ClassCastException.
            NotebookFragment.PendingNotebookOpener opener = ((NotebookFragment.NewNotebookListener) listener).fragment.pendingOpener;
            // The opener is reset and seeded with the new name and business flag under its own
            // lock, the lock NameChangeConsumer also takes, and attempts restarts at 1.
            synchronized (opener) {
                opener.pendingStack.reset();
                opener.attempts = 1;
                final NotebookQueries.NotebookState pendingState = opener.pendingStack;
                pendingState.name = name;
                pendingState.isBusiness = isBusiness;
                if (opener.hasPending()) {
                    opener.retryOpen();
                }
            }
        }
        return true;
    }

    public interface NotebookSubmitListener {
    }

    public interface NotebookSaveAction {
        void saveNotebook(Account2 account, String guid, String name, String stack, boolean business, boolean linked, boolean pendingNotebook, String workspaceName);
    }

    /**
     * Default save action: packs the arguments into a save intent for the given account and
     * enqueues it as a service job.
     */
    private static final NotebookSaveAction saveNotebookAction = new NotebookSaveAction() {
        @Override
        public void saveNotebook(Account2 account, String guid, String name, String stack, boolean business, boolean linked, boolean pendingNotebook, String workspaceName) {
            final Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
            AccountUtils.accountManager().putAccountInIntent(intent, account);

            intent.putExtra("guid", guid);
            intent.putExtra("name", name);
            intent.putExtra("stack", stack);
            intent.putExtra("is_business", business);
            intent.putExtra("is_linked", linked);
            intent.putExtra("offline", pendingNotebook);
            // A given workspace name is used directly. For an existing business notebook without
            // one, the workspace title is looked up first.
            if (!TextUtils.isEmpty(workspaceName)) {
                intent.putExtra("workspace", workspaceName);
            } else if (guid != null && business) {
                // The lookup calls blockingGet, so it runs on a new thread that enqueues the
                // intent after adding the extra. The return skips the enqueue below, so the job is
                // sent once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String workspaceGuid = account.getNoteStoreProvider().getWorkspaceGuids(guid).blockingGet();
                        app.model3.WorkspaceModel workspace = workspaceGuid == null ? null : account.workspaceDao().getItemOnce(workspaceGuid).blockingGet();
                        String workspaceTitle = workspace == null ? null : workspace.getName();
                        // A workspace that is absent or not found locally still lets the notebook
                        // save, only without the workspace extra.
                        if (workspaceTitle != null) {
                            intent.putExtra("workspace", workspaceTitle);
                        }
                        EvernoteService.enqueueJob(intent);
                    }
                }).start();
                return;
            }
            EvernoteService.enqueueJob(intent);
        }
    };
}
