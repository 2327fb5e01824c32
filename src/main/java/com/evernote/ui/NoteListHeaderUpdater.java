/*
 * Posted to show or clear a message in a note list dialog header. A non-null text is displayed and
 * a null text hides the message.
 */
package com.evernote.ui;

import android.view.View;

class NoteListHeaderUpdater implements Runnable {

    final NoteListDialogHelper.ViewHolder holder;

    final String text;

    NoteListHeaderUpdater(NoteListDialogHelper.ViewHolder holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void run() {
        final EvernoteFragment frag = holder.fragmentRef.get();
        // Nothing is touched when the fragment reference is empty or the fragment is no longer
        // attached. A late post therefore leaves the views alone.
        if (frag != null && frag.isAttachedToActivity()) {
            holder.messageView.setText(this.text);
            // INVISIBLE, unlike GONE, keeps the message's space in the layout when it is cleared.
            holder.messageView.setVisibility(text != null
                                                   ? View.VISIBLE
                                                   : View.INVISIBLE);
            // the button stays disabled while a text is shown
            holder.actionButton.setEnabled(text == null);
        }
    }
}
