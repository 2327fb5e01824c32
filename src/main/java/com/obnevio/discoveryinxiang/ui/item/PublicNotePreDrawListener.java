/*
 * Fills a note card's description once the title has been laid out, so the description can use the
 * line count the title actually took. The holder, item and info are captured at construction and
 * read on the first pre-draw after this listener is registered.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;

class PublicNotePreDrawListener implements ViewTreeObserver.OnPreDrawListener{
    final PublicNoteViewHolder holder;
    final NoteFeedsItem item;
    final SearchResultNoteInfo info;

    PublicNotePreDrawListener(PublicNoteViewHolder holder, NoteFeedsItem item, SearchResultNoteInfo info) {
        this.holder = holder;
        this.item = item;
        this.info = info;
    }

    @Override
    public boolean onPreDraw() {
        // only needed for the first draw
        holder.title.getViewTreeObserver().removeOnPreDrawListener(this);

        // the description gets the lines the title leaves free
        if (!TextUtils.isEmpty(item.description)) {
            // Example: a one-line title leaves the description two lines, and a three-line title
            // leaves it zero.
            holder.desc.setMaxLines(3 - holder.title.getLineCount());
            holder.desc.setText(info.getSpannedDescription());
        } else {
            holder.desc.setText("");
        }
        // Returning true lets the current frame draw with the new text.
        return true;
    }
}
