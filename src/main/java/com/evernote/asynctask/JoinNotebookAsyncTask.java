/*
 * Joins a shared notebook identified by a share key and opens it, while a non-cancelable progress
 * dialog covers the screen. doInBackground resolves the share key to a notebook key, checks the
 * account's linked-notebook limit, fetches and links the notebook, makes sure it exists locally,
 * requests a sync and returns an intent to view it. Failures leave an ErrorCode in the errorCode
 * field instead of throwing; onPostExecute then either launches the intent or turns that code into
 * an error dialog.
 */
package com.evernote.asynctask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.SyncService;
import com.evernote.messaging.WorkChatTracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import lock.DraftLockManager;
import com.obnevio.R;

import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import edam.ErrorCode;
import logging2.Logger2;
import app.image.LinkedNotebook;
import app.types.NotebookPrivilegeLevel;

public class JoinNotebookAsyncTask extends AsyncTask<String, Void, Intent> {
    /**
     * Written in doInBackground and read in onPostExecute; a null code with a null intent means
     * the task ended with no error to show.
     */
    ErrorCode errorCode = null;
    private long threadId = -1;
    Account2 account;
    Dialog dialog;
    EvernoteFragment fragment;
    ProgressDialog progressDialog;
    private String storeUrl;
    protected static final Logger2 LOG = Logger2.forTag("JoinNotebookAsyncTask");

    public JoinNotebookAsyncTask(Account2 account, EvernoteFragment evernoteFragment, long threadId, String storeUrl) {
        this.account = account;
        this.fragment = evernoteFragment;
        this.threadId = threadId;
        this.storeUrl = storeUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built from the fragment's activity, so the fragment must be attached when the task
        // starts; the dialog cannot be dismissed by the user and is closed only in onPostExecute.
        this.progressDialog = new ProgressDialog(this.fragment.mActivity);
        this.progressDialog.setMessage(this.fragment.mActivity.getString(R.string.linking_notebook_get_info_progress));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    protected Intent doInBackground(String... params) {
        // An empty share key or an unresolved notebook key returns null without setting errorCode,
        // so no error dialog appears.
        String shareKey = params[0];
        if (TextUtils.isEmpty(shareKey)) {
            return null;
        }
        String notebookKey = this.account.getMessageUtil().lookupNotebookKey(shareKey);
        if (TextUtils.isEmpty(notebookKey)) {
            return null;
        }
        // Server errors keep their own code; a not-found or any other exception becomes UNKNOWN,
        // which onPostExecute may show as a network problem.
        try {
            // The limit is hit once the current count equals or exceeds the maximum: with a
            // maximum of 100, 100 existing links block the join with LIMIT_REACHED.
            if (this.account.getNoteStoreProvider().getLinkedNotebookCount() >= this.account.getAccountInfo().getUserLinkedNotebookMax()) {
                this.errorCode = ErrorCode.LIMIT_REACHED;
            } else {
                EvernoteSession session = EvernoteService.getSession(this.fragment.mActivity, this.account.getAccountInfo());
                LinkedNotebookInfo linkedNotebookInfo = session.getLinkedNotebookInfo(notebookKey, shareKey);
                LinkedNotebook linkedNotebook = linkedNotebookInfo.linkedNotebook;
                // The shared notebook user's guid is what gets locked, checked and used for the
                // view intent, while the order is set on the linked notebook's own guid.
                String guid = linkedNotebookInfo.sharedNotebookUser.getGuid();
                // When the info carries no linked notebook, nothing is linked and null is returned
                // with no error code.
                if (linkedNotebook != null) {
                    LinkedNotebook linkSharedNotebook = session.linkSharedNotebook(linkedNotebook);
                    // The business path runs only when the notebook's business id matches a
                    // positive account business id; an account with id 0, or a notebook from
                    // another business, is synced at META privilege instead.
                    if (linkSharedNotebook.getBusinessId() != this.account.getAccountInfo().getBusinessId() || this.account.getAccountInfo().getBusinessId() <= 0) {
                        SyncService.syncLinkedNotebook(this.account, linkSharedNotebook, session, NotebookPrivilegeLevel.META);
                    } else {
                        try {
                            // The lock spans both the existence check and the insert, and finally
                            // releases it even if adding the row throws.
                            DraftLockManager.getInstance().lock(guid);
                            if (!this.account.getNoteStoreProvider().notebookExists(guid, true)) {
                                LOG.debug("Adding business notebook row since sync didn't add it yet.", null);
                                SyncService.addBusinessNotebook(this.account, linkedNotebookInfo.sharedNotebookUser, session, true);
                            }
                        } finally {
                            DraftLockManager.getInstance().unlock(guid);
                        }
                    }
                    this.account.getNoteStoreProvider().setNotebookOrder(linkSharedNotebook.getGuid(), true, System.currentTimeMillis());
                    SyncService.requestSync(this.fragment.mActivity, null, "linkNotebook," + getClass().getName());
                    // The intent carries the thread id and a just-joined flag; onPostExecute adds
                    // the store URL before starting it.
                    return this.account.getNoteStoreProvider().getViewNotebookIntent(guid, true).putExtra("ExtraThreadId", this.threadId).putExtra("EXTRA_JUST_JOINED", true);
                }
            }
        } catch (EDAMSystemException e) {
            this.errorCode = e.getErrorCode();
            LOG.error("Failed to retrieve notebook", e);
        } catch (EDAMNotFoundException e) {
            this.errorCode = ErrorCode.UNKNOWN;
            LOG.error("Failed to retrieve notebook", e);
        } catch (EDAMUserException e) {
            this.errorCode = e.getErrorCode();
            LOG.error("Failed to retrieve notebook", e);
        } catch (Exception e) {
            this.errorCode = ErrorCode.UNKNOWN;
            LOG.error("Failed to retrieve notebook", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        // All UI work, including dismissing the progress dialog, happens only while the fragment
        // and its activity are still alive.
        if (!this.fragment.mbIsExited && this.fragment.mActivity != null && !this.fragment.mActivity.isExited()) {
            ProgressDialog progressDialog = this.progressDialog;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (intent != null) {
                // getIntExtra yields -1 when the intent has no LINKED_NB_RESTRICTIONS extra.
                WorkChatTracker.trackViewNotebook(intent.getIntExtra("LINKED_NB_RESTRICTIONS", -1));
                intent.putExtra("NOTE_STOREURL", this.storeUrl);
                this.fragment.startIntentForResult(intent, -1);
                return;
            }
            String message = "";
            String fallbackMessage = this.fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve);
            ErrorCode errorCode = this.errorCode;
            // Each branch below assigns a message, so the empty default is never shown. UNKNOWN
            // with the network unreachable gets the no-network text; UNKNOWN with a network, and
            // any other code, gets the generic failure text.
            if (errorCode != null) {
                if (errorCode == ErrorCode.INVALID_AUTH) {
                    message = this.fragment.mActivity.getString(R.string.linking_notebook_invalid_auth_error);
                } else if (this.errorCode == ErrorCode.PERMISSION_DENIED) {
                    message = this.fragment.mActivity.getString(R.string.linking_notebook_permission_denied);
                } else if (this.errorCode == ErrorCode.LIMIT_REACHED) {
                    message = this.fragment.mActivity.getString(R.string.max_notebooks_msg);
                } else if (this.errorCode != ErrorCode.UNKNOWN || !DisplayUtils.isNetworkUnreachable(this.fragment.mActivity)) {
                    message = fallbackMessage;
                } else {
                    message = this.fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network);
                }
                this.dialog = new AlertDialog.Builder(this.fragment.mActivity).setTitle(R.string.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        JoinNotebookAsyncTask.this.dialog.dismiss();
                    }
                }).create();
                this.dialog.show();
            }
        }
    }
}
