/*
 * Loads an attachment's scaled bitmap and shows it in the owning group's image view. The load runs
 * on whatever thread calls run(), and only the setImageBitmap call is posted to the group's
 * handler. Failures in either step are logged and reported, never thrown.
 */
package com.evernote.note.composer.richtext.Views;

import android.graphics.Bitmap;

import com.evernote.note.composer.Attachment;
import com.evernote.util.CrashReporter;

class BitmapLoadTask implements Runnable {
    final ResourceViewGroup group;

    BitmapLoadTask(ResourceViewGroup group) {
        this.group = group;
    }

    @Override
    public void run() {
        try {
            Attachment attachment = group.attachment;
            // The flag passed is true exactly when the attachment has an ink signature.
            Bitmap bm = attachment.getScaledBitmap(null != attachment.mInkSignature);
            // A null bitmap posts nothing, so the image view keeps its current content.
            if (bm != null) {
                group.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            group.imageView.setImageBitmap(bm);
                        } catch (Exception e) {
                            ResourceViewGroup.LOG.error("initWithRes :: setting bitmap failed", e);
                            CrashReporter.reportException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            ResourceViewGroup.LOG.error("initWithRes", e);
            CrashReporter.reportException(e);
        }
    }
}
