/*
 * Fills the note composer with a two-item bullet list whose first item is a localized string, then
 * after 200 ms asks the fragment to show dialog 3401. Nothing happens if the fragment has exited.
 * If setting the rich text fails, the error is logged and the dialog is still scheduled.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.obnevio.R;

class ShowBulletHelpRunnable implements Runnable {
    final NewNoteFragment fragment;

    ShowBulletHelpRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.mbIsExited) {
            return;
        }

        // Switch to a simple bullet list
        try {
            String html = RichTextComposer.prepareHtml("<ul><li>"
                    + fragment.appContext.getString(R.string.fd_sublists_dlg_title)
                    + "</li>\n<li></li></ul>");

            NewNoteFragment.LOG.debug("showHelpDialog(): setRichText", null);
            fragment.composer.setRichText(html, null, null, null);

        } catch (Exception e) {
            NewNoteFragment.LOG.error("Unable to set simple bullet", e);
        }

        // Show the dialog after a short delay
        fragment.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.betterShowDialog(3401);
            }
        }, 200L);
    }
}
