/*
 * Base adapter that reports a note row as shown the first time trackItemShown is called for it,
 * and only when the row's view type equals getTrackType(). The once-only rule is kept by the
 * hadTrack flag on the item itself, so a new item object is reported again.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

import logging2.Logger2;

/**
 * 抽象一个Adapter 实现具备当item完全show的时候，对曝光进行打点的能力
 */
public abstract class NoteAdapterWithDisplayCompletelyTracer extends RecyclerView.Adapter {
    protected static final Logger2 logger = Logger2.forClass(NoteAdapterWithDisplayCompletelyTracer.class);
    private NoteFeedsItemListener trackListener;
    private int trackViewType = -1;

    public NoteAdapterWithDisplayCompletelyTracer(LinearLayoutManager layoutManager, NoteFeedsItemListener listener) {
        // getTrackType runs inside this constructor, before subclass fields are set, so overrides
        // must not rely on them.
        this.trackViewType = getTrackType();
        this.trackListener = listener;
    }

    protected abstract NoteFeedsItem getItemAt(int position);

    protected abstract int getTrackType();

    public void trackItemShown(int position) {
        if (position < 0) {
            return;
        }

        NoteFeedsItem item = getItemAt(position);
        if (item == null) {
            return;
        }

        if (trackViewType == getItemViewType(position) && !getItemAt(position).hadTrack && trackListener != null) {
            logger.debug("追踪everhub浏览埋点: " + position + "  打上埋点  --->   " + getItemAt(position), null);
            trackListener.onNoteClick(item);
            getItemAt(position).hadTrack = true;
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
