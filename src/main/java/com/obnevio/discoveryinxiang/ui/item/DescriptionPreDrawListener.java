/*
 * Fills a search-result description after the title has been laid out. On the title's first
 * pre-draw it unregisters itself, then gives the description whatever remains of three lines after
 * the title's real line count.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;

class DescriptionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PublicNoteViewHolder holder;
    final NoteFeedsItem item;
    final SearchResultNoteInfo realItem;

    DescriptionPreDrawListener(PublicNoteViewHolder holder, NoteFeedsItem item, SearchResultNoteInfo realItem) {
        this.holder = holder;
        this.item = item;
        this.realItem = realItem;
    }

    @Override
    public boolean onPreDraw() {
        holder.title.getViewTreeObserver().removeOnPreDrawListener(this);
        if (!TextUtils.isEmpty(item.description)) {
            // Example: a two-line title leaves one description line, and a three-line title leaves
            // zero.
            holder.desc.setMaxLines(3 - holder.title.getLineCount());
            holder.desc.setText(realItem.getSpannedDescription());
        } else {
            holder.desc.setText("");
        }
        return true;
    }
}
