package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import callback.NoteClickCallback;

import com.obnevio.R;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of one discovery category, page after page, followed by a footer row that tells
 * whether more are loading. View type 1 is a note, 3 the footer.
 */
public class EverHubNoteAggregationAdapter extends NoteAdapterWithDisplayCompletelyTracer {

    /** The detail screen's source code for notes opened from a category. */
    private static final int FROM_CATEGORY = 4;

    private final List<NoteFeedsItem> notes = new ArrayList<>();
    private boolean hasMore = true;

    public EverHubNoteAggregationAdapter(LinearLayoutManager layoutManager) {
        super(layoutManager, null);
    }

    /** The first page: replaces the notes shown. */
    public void setData(NoteAggregationModel model) {
        notes.clear();
        addData(model);
    }

    /** A later page: appends its notes. */
    public void addData(NoteAggregationModel model) {
        if (model != null && model.categoryNoteSnapshotReply != null) {
            notes.addAll(model.categoryNoteSnapshotReply);
        }
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyItemChanged(getItemCount() - 1);
    }

    /** Puts a note's new saved or liked count in its row. */
    public void updateCounts(EverhubNoteCountEvent event) {
        if (event == null || TextUtils.isEmpty(event.noteGuid) || TextUtils.isEmpty(event.mTag)) {
            return;
        }
        for (int i = 0; i < notes.size(); i++) {
            NoteFeedsItem item = notes.get(i);
            if (event.noteGuid.equals(item.noteGuid)) {
                if ("saved".equals(event.mTag)) {
                    item.savedCounter = event.mCount;
                } else if ("liked".equals(event.mTag)) {
                    item.likedCounter = event.mCount;
                }
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    protected NoteFeedsItem getItemAt(int position) {
        return position >= 0 && position < notes.size() ? notes.get(position) : null;
    }

    @Override
    protected int getTrackType() {
        return 1;
    }

    @Override
    public int getItemCount() {
        // The footer follows the notes only once there are notes.
        return notes.isEmpty() ? 0 : notes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < notes.size() ? 1 : 3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            PublicNoteViewHolder holder = new PublicNoteViewHolder(CommonUtils.inflateView(parent, R.layout.open_note_item, parent, false));
            holder.setDiscoveryHidden();
            return holder;
        }
        return new NoteFeedsBtmDescHolder(CommonUtils.inflateView(parent, R.layout.note_feeds_btm_desc, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        trackItemShown(position);
        if (holder instanceof PublicNoteViewHolder) {
            NoteFeedsItem item = notes.get(position);
            PublicNoteViewHolder noteHolder = (PublicNoteViewHolder) holder;
            noteHolder.setClickListener(new NoteClickCallback() {
                @Override
                public void onClick(View view, String noteId) {
                    if (item.isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteId, item.clipperSourceUrl, FROM_CATEGORY));
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createDetailIntent(view.getContext(), noteId, FROM_CATEGORY));
                    }
                }
            });
            noteHolder.bind(item, false);
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).updateState(hasMore, false);
        }
    }
}
