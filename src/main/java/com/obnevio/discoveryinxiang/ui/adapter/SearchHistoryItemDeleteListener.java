/*
 * Handles a tap on one search history row's delete control by passing its position and the entry
 * at that position in the owner's historyList to itemListener.onItemRemove. The tap is ignored
 * when no listener is set.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.View;

class SearchHistoryItemDeleteListener implements View.OnClickListener {
    final EverhubSearchHistoryAdapter adapter;
    final int position;

    SearchHistoryItemDeleteListener(EverhubSearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onClick(View v) {
        if (adapter.itemListener != null) {
            adapter.itemListener.onItemRemove(position, adapter.owner.historyList.get(position));
        }
    }
}
