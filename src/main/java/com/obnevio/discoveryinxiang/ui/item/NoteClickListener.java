/*
 * Handles row clicks by passing the note's guid to the holder's callback, which is read at click
 * time. Nothing happens if the note is pending or rejected in audit, or if no callback is set.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

class NoteClickListener implements View.OnClickListener {

    final PublicNoteViewHolder holder;
    final NoteFeedsItem item;

    NoteClickListener(PublicNoteViewHolder holder, NoteFeedsItem item) {

        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (!item.isAuditPending() && !item.isAuditRejected() && holder.clickListener != null) {
            holder.clickListener.onClick(v, item.noteGuid);
        }
    }

}
