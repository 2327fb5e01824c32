/*
 * Leaves a linked notebook in the background and reports the outcome on the fragment.
 * doInBackground takes the notebook identifier as its first argument, calls
 * ResourceProvider.leaveLinkedNotebook with a fresh session, requests a sync and returns 0. A
 * missing argument or any exception returns -1. onPostExecute shows a success toast, or sets
 * linkErrorMessage and shows dialog 92 on failure.
 */
package com.evernote.ui.notebook;

import android.os.AsyncTask;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.provider.ResourceProvider;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import edam.EDAMSystemException;
import edam.EDAMUserException;

class NotebookFragment$47 extends AsyncTask<String, Void, Integer> {
    final NotebookFragment this$0;
    
    NotebookFragment$47(final NotebookFragment this$0) {
        super();
        this.this$0 = this$0;
    }
    
    @Override
    protected Integer doInBackground(final String... array) {
        // -1 marks failure and is replaced by 0 only after both the leave call and the sync
        // request return without throwing.
        int n = -1;
        // A null or empty argument array returns -1 without logging anything.
        if (array == null || array.length < 1) {
            return n;
        }
        final String s = array[0];
        try {
            final EvernoteSession session2 = EvernoteService.getSession(this.this$0.mActivity, this.this$0.getAccount().getAccountInfo());
            ResourceProvider.leaveLinkedNotebook(this.this$0.getAccount(), session2, this.this$0.mActivity.getApplicationContext(), s);
            NotebookFragment.LOG.debug("unlinked shared notebook: 0", null);
            // The sync is requested only after the leave call returns. If requestSync throws, the
            // result is still -1 even though the leave call already completed.
            SyncService.requestSync(this.this$0.mActivity.getApplicationContext(), null, "unlinkNotebook," + this.getClass().getName());
            n = 0;
            return n;
        }
        catch (EDAMUserException ex) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
            return n;
        }
        catch (ThriftException ex2) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex2);
            return n;
        }
        catch (EDAMSystemException ex3) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex3);
            return n;
        }
        catch (final Exception ex4) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex4);
            return n;
        }
    }
    
    @Override
    protected void onPostExecute(final Integer n) {
        // When the fragment is detached, the result is dropped and no toast or dialog appears.
        if (!this.this$0.isAttachedToActivity()) {
            return;
        }
        // Any negative value counts as failure, and the message depends on whether the network is
        // reachable now.
        if (n < 0) {
            if (DisplayUtils.isNetworkUnreachable(this.this$0.mActivity)) {
                this.this$0.linkErrorMessage = this.this$0.mActivity.getString(R.string.unlinking_notebook_error_no_network);
            }
            else {
                this.this$0.linkErrorMessage = this.this$0.mActivity.getString(R.string.unlinking_notebook_error);
            }
            this.this$0.showDialogSafely(92);
            return;
        }
        ToastUtils.show(R.string.unlinking_notebook_success, 1, 0);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
