/*
 * Resolves a shared notebook link URI into notebook info in the background and drives the
 * fragment's linking dialogs around that work. onPreExecute shows dialog 89. doInBackground parses
 * the URI path, asks the session for the linked notebook info, and refuses notebooks that are
 * already linked or already stored locally, recording the reason in linkResult. onPostExecute
 * removes dialog 89 and clears linkingNotebook, then either stores the info as pendingInvitation
 * and shows dialog 90, or sets linkErrorMessage and shows dialog 92. linkResult is written on the
 * background thread and read in onPostExecute, which runs only after doInBackground has returned.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import edam.ErrorCode;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import app.image.LinkedNotebook;
import app.image.Notebook;

class NotebookFragment$45 extends AsyncTask<Uri, Void, LinkedNotebookInfo> {
    // 1: already linked, 2: owner error, 3: other user error, 4: invalid auth
    int linkResult = 0;
    final NotebookFragment this$0;
    
    NotebookFragment$45(final NotebookFragment this$0) {
        super();
        this.this$0 = this$0;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.this$0.betterShowDialog(89);
    }
    
    @Override
    protected LinkedNotebookInfo doInBackground(final Uri... uris) {
        LinkedNotebookInfo linkedNotebookInfo = null;
        try {
            // The session is fetched before any URI checks. If getAccount returns null, the
            // exception is caught by the last catch and the task returns null.
            final EvernoteSession session = EvernoteService.getSession(this.this$0.mActivity, this.this$0.getAccount().getAccountInfo());
            // Only the first URI is used. An empty argument array throws, and the final catch logs
            // it.
            final Uri uri = uris[0];
            if (uri == null) {
                return linkedNotebookInfo;
            }
            // The pattern needs four non-empty segments separated by slashes, and find takes the
            // first match. For the path /a/b/c/d/e, groups 2 and 4 are b and d.
            final Matcher matcher = Pattern.compile("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)").matcher(uri.getPath());
            if (!matcher.find()) {
                return linkedNotebookInfo;
            }
            final String secondSegment = matcher.group(2);
            final String fourthSegment = matcher.group(4);
            if (TextUtils.isEmpty(secondSegment) || TextUtils.isEmpty(fourthSegment)) {
                return linkedNotebookInfo;
            }
            // A server failure surfaces as one of the EDAM or Thrift exceptions handled below.
            linkedNotebookInfo = session.getLinkedNotebookInfo(secondSegment, fourthSegment);
            final LinkedNotebook linkedNotebook = linkedNotebookInfo.linkedNotebook;
            final Notebook notebook = linkedNotebookInfo.sharedNotebookUser;
            if (notebook != null && notebook.getContact() != null) {
                // joinUsername is written on the background thread before the checks below, so it
                // can change even when linking is then refused.
                this.this$0.joinUsername = SyncService.getContactDisplayName(linkedNotebookInfo.sharedNotebookUser, linkedNotebook.getUsername());
            }
            // Cancellation is checked only after the server call. A cancelled task still makes
            // that call and may set joinUsername, but it returns null.
            if (this.isCancelled()) {
                return null;
            }
            if (linkedNotebook == null) {
                return null;
            }
            // A notebook the session already reports as linked gets code 1.
            if (session.isNotebookLinked(linkedNotebook)) {
                this.linkResult = 1;
                return null;
            }
            // A local linked notebook row with the same guid blocks linking
            Cursor cursor = null;
            try {
                final Account2 account = this.this$0.getAccount();
                // With no account the cursor stays null and the local check passes, so linking
                // continues.
                if (account == null) {
                    cursor = null;
                }
                else {
                    cursor = account.provider().query(ProviderContract.LinkedNotebooks.CONTENT_URI, null, "guid=?", new String[] { linkedNotebook.getGuid() }, null);
                }
                // Code 2 is set when at least one local row has the notebook's guid.
                if (cursor != null && cursor.getCount() > 0) {
                    this.linkResult = 2;
                    return null;
                }
            }
            catch (final Exception ex) {
                // A failed query returns null with linkResult still 0, so the user sees the
                // generic retrieval message.
                NotebookFragment.LOG.error("Exception querying for linked notebook", ex);
                return null;
            }
            finally {
                // The finally block closes the cursor on every return path in the try above.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The guid is cleared only on the success path, just before the info is returned.
            linkedNotebook.setGuid(null);
            return linkedNotebookInfo;
        }
        catch (final EDAMUserException ex) {
            // Only a permission error on the SharedNotebook.username parameter gets code 3. Other
            // permission errors keep 0.
            if (ErrorCode.PERMISSION_DENIED == ex.getErrorCode()) {
                if ("SharedNotebook.username".equals(ex.getParameter())) {
                    this.linkResult = 3;
                }
            }
            else if (ErrorCode.INVALID_AUTH == ex.getErrorCode()) {
                this.linkResult = 4;
            }
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
            return null;
        }
        catch (final EDAMSystemException | ThriftException ex) {
            // System and transport errors leave linkResult at 0.
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
            return null;
        }
        catch (final Exception ex) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
            return null;
        }
    }
    
    @Override
    protected void onPostExecute(final LinkedNotebookInfo linkedNotebookInfo) {
        // When the fragment is detached, the method returns before removing dialog 89 and before
        // resetting linkingNotebook, so both stay as they were.
        if (!this.this$0.isAttachedToActivity()) {
            return;
        }
        this.this$0.betterRemoveDialog(89);
        this.this$0.linkingNotebook = false;
        // A null result and info without a notebook are both treated as failure.
        if (linkedNotebookInfo == null || linkedNotebookInfo.linkedNotebook == null) {
            final int linkResult = this.linkResult;
            if (linkResult == 1) {
                this.this$0.linkErrorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_already_linked);
            }
            else if (linkResult == 2) {
                this.this$0.linkErrorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_owner_error);
            }
            else if (linkResult == 3) {
                this.this$0.linkErrorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_other_user_error);
            }
            else if (linkResult == 4) {
                this.this$0.linkErrorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_invalid_auth_error);
            }
            else if (DisplayUtils.isNetworkUnreachable(this.this$0.mActivity)) {
                this.this$0.linkErrorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network);
            }
            else {
                this.this$0.linkErrorMessage = this.this$0.mActivity.getString(R.string.linking_notebook_failed_to_retrieve);
            }
            // The pending ACTION_LINK_NOTEBOOK is cleared here only on failure. On success, the
            // add-to-list listener clears it.
            this.this$0.clearPendingAction("ACTION_LINK_NOTEBOOK");
            this.this$0.betterShowDialog(92);
        }
        else {
            // The info is kept on the fragment before dialog 90 is shown.
            this.this$0.pendingInvitation = linkedNotebookInfo;
            this.this$0.betterShowDialog(90);
        }
    }
}
