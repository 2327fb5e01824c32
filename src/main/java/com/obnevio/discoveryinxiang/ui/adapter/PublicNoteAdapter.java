/*
 * Maps positions to three view types: a header at position 0, a bottom description row at the last
 * position, and public note rows in between. It inflates a holder for each type. Every bind first
 * reports the position to trackItemShown from NoteAdapterWithDisplayCompletelyTracer, which is
 * given track type 1.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import app.util.CommonUtils;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;

/**
 * 公开笔记列表的adapter
 */
public class PublicNoteAdapter extends NoteAdapterWithDisplayCompletelyTracer {

    @Override
    protected NoteFeedsItem getItemAt(int position) {
        // note items have no backing data here
        if (getItemViewType(position) == 1 && position >= 0) {
            throw new NullPointerException();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        throw new NullPointerException();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so the header takes it even in a one-row list. With five
        // rows, 0 is the header, 4 is the bottom row and 1 to 3 are notes.
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Tracking runs for header and bottom rows too, before the holder type is checked.
        trackItemShown(i);
        if (viewHolder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder holder = (PublicNoteViewHolder) viewHolder;
            throw new NullPointerException();
        } else if (viewHolder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) viewHolder).updateState(false, false);
        } else if (viewHolder instanceof HomePageHeaderHolder) {
            HomePageHeaderHolder holder = (HomePageHeaderHolder) viewHolder;
            throw new NullPointerException();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 gets the home page header with no proxy click listener, 1 a note row with
        // the user part hidden, and 2 the bottom description row.
        if (i == 0) {
            HomePageHeaderHolder headerHolder = new HomePageHeaderHolder(viewGroup.getContext(), CommonUtils.inflateView(viewGroup, R.layout.home_page_header, viewGroup, false));
            holder = headerHolder;
            headerHolder.setProxyClickListener(null);
        } else if (i == 1) {
            holder = new PublicNoteViewHolder(
                    CommonUtils.inflateView(viewGroup, R.layout.open_note_item, viewGroup, false));
            ((PublicNoteViewHolder) holder).setUserHidden();
        } else if (i == 2) {
            holder = new NoteFeedsBtmDescHolder(CommonUtils.inflateView(viewGroup, R.layout.note_feeds_btm_desc, viewGroup, false));
        }
        return holder;
    }

    @Override
    protected int getTrackType() {
        return 1;
    }

    /**
     * Passes null for both base constructor arguments.
     */
    protected PublicNoteAdapter() {
        super(null, null);
    }
}
