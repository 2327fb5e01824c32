/*
 * Applies a replaced-attachment result once the note editor is ready. It posts a progress dialog
 * to the fragment's handler, then blocks in waitForNoteReady, so the calling thread waits until
 * the note can be edited. It then posts the replacement, the dialog dismissal and an optional
 * toast through the same handler. Both posts go through one handler, so the dialog is shown before
 * it is hidden.
 */
package com.evernote.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

class ReplaceAttachmentRunnable implements Runnable {

    final NewNoteFragment fragment;

    ReplaceAttachmentRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {

            // Wait for the note to be ready for editing
            NewNoteFragment.LOG.debug("handleReplaceAttachmentResultWhenReady() 1: Wait for note to load. countDown:" + fragment.mInitLatch.getCount() + "/" + fragment.richTextLatch.getCount(), null);
            fragment.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.showProgressDialog(3386);
                }
            });

            // Blocks until the note is ready. Both latch counts are logged before and after this
            // call so a stall can be traced.
            fragment.waitForNoteReady();

            NewNoteFragment.LOG.debug("handleReplaceAttachmentResultWhenReady() 2: Wait for note to load. countDown:" + fragment.mInitLatch.getCount() + "/" + fragment.richTextLatch.getCount(), null);
            fragment.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int msgId = fragment.handleReplaceAttachmentResult();
                    fragment.hideProgressDialog();
                    // -1 means there is nothing to report; any other value is used as the string
                    // resource for the toast.
                    if (msgId != -1) {
                        ToastUtils.show(msgId, 0, 0);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception before the second post ends here with a generic error toast, and no
            // result handling is done.
            NewNoteFragment.LOG.error("handleReplaceAttachmentResultWhenReady(): error:", e);
            ToastUtils.show(R.string.unknown_error, 1, 0);
        }
    }
}
