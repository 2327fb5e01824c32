/*
 * Failure handler for publishing: it removes dialog 1277, shows an operation-failed toast and
 * finishes the activity.
 */
package com.evernote.ui.notebook;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

class PublishFailedRunnable implements Runnable {

    final NotebookPublishedActivity activity;

    PublishFailedRunnable(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.betterRemoveDialog(1277);
        ToastUtils.show(R.string.operation_failed, 1, 0);
        activity.finish();
    }
}
