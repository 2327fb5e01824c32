/*
 * Forwards a tap on one channel-list row to EverHubFragment.onChannelSelected, passing the row
 * position and that row's category, or null for the header row. The fragment, container, anchor
 * and payload come from the adapter's click listener, which must be a ChannelItemListener.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.View;

import com.obnevio.discoveryinxiang.ChannelItemListener;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.discoveryinxiang.model.CategoryInfo;

class ChannelItemClickListener implements View.OnClickListener {
    final ChannelAdapter adapter;
    final int position;

    ChannelItemClickListener(ChannelAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ChannelAdapter.OnChannelClickListener listener = adapter.channelClickListener;
        // Rows after the header are shifted by one in the channel list, so position 3 reads
        // channels.get(2).
        int clickedPosition = position;
        // the first item is the header and has no category
        CategoryInfo info = adapter.getItemViewType(clickedPosition) == 0
                ? null
                : (CategoryInfo) adapter.channels.get(position - 1);
        ChannelItemListener itemListener = (ChannelItemListener) listener;
        EverHubFragment.onChannelSelected(itemListener.fragment, itemListener.container, itemListener.anchor,
                itemListener.payload, clickedPosition, info);
    }
}
