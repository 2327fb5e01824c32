/*
 * Handles the notebook-uploaded broadcast. When the uploaded notebook's old guid matches the
 * special notebook guid stored on the current account, the new guid is reported to the server
 * through NotebookSpecialUpdateSubscriber. That request runs on the RxJava io scheduler, and its
 * result is delivered on the Android main thread. There, NotebookUploadStatusConsumer handles a
 * success code and NotebookUploadErrorConsumer handles any error; both get the same NoteCountQuery
 * and new guid.
 */
package com.obnevio.discoveryinxiang.exportnote.notebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import notecount.NoteCountQuery;

import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;

import io.reactivex.internal.operators.single.SingleCreate;

public class CreateZYNotebookReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        // Other actions delivered to this receiver are ignored.
        if ("com.obnevio.action.NOTEBOOK_UPLOADED".equals(intent.getAction())) {
            String oldGuid = intent.getStringExtra("old_notebook_guid");
            String newGuid = intent.getStringExtra("notebook_guid");
            String zyGuid = AccountUtils.accountManager().getAccount().getAccountInfo().getZyNotebookGuid();

            // Acts only when the notebook being replaced is the one stored as the account's
            // special notebook; an empty old or stored guid means there is nothing to update.
            if (!StringUtils2.isEmpty(oldGuid)
                    && !TextUtils.isEmpty(zyGuid) && zyGuid.equals(oldGuid)) {
                // Without a new guid there is nothing to report.
                if (StringUtils2.isEmpty(newGuid))
                    return;
                NoteCountQuery syncCallback = new NoteCountQuery();
                if (!TextUtils.isEmpty(newGuid)) {
                    NotebookSpecialUpdateSubscriber s = new NotebookSpecialUpdateSubscriber(syncCallback, newGuid);
                    // The Single is built from the subscriber and wrapped by
                    // RxJavaPlugins.onAssembly. The network call runs on the io scheduler, and the
                    // consumers run on the main thread.
                    io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleCreate<Integer>(s))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new NotebookUploadStatusConsumer(syncCallback, newGuid), new NotebookUploadErrorConsumer(syncCallback, newGuid));
                }
            }
        }
    }
}
