/*
 * Receives the note feed item the user clicked.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

public interface NoteFeedsItemListener {
    void onNoteClick(NoteFeedsItem noteFeedsItem);
}
