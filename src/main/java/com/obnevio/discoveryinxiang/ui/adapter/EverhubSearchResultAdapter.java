/*
 * Shows search result notes in a RecyclerView, followed by one footer row. updateNotes replaces
 * the list for a first page or appends later pages. getItemViewType gives type 0 to note rows and
 * type 1 to the footer, and onCreateViewHolder builds a search-mode note holder or a footer holder
 * to match. Tapping a note opens its detail or clipper page and logs a click event, while
 * updateNoteCount patches saved or liked counts carried by count events.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import callback.NoteClickCallback;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EverhubSearchResultAdapter extends RecyclerView.Adapter {
    /**
     * Rows above the footer; after a first-page update this is the caller's own list object, so
     * later appends also change that list.
     */
    private List<SearchResultNoteInfo> notes = new ArrayList<>();
    private boolean hasMore;

    /**
     * An offset of zero or less means a fresh result set and replaces the rows; any other offset
     * appends, e.g. 20 rows plus 10 new ones notifies an insert of 10 starting at position 20.
     */
    public void updateNotes(List<SearchResultNoteInfo> notes, boolean hasMore, int offset) {
        if (offset <= 0) {
            this.notes = notes;
            notifyDataSetChanged();
        } else {
            this.notes.addAll(notes);
            notifyItemRangeInserted(this.notes.size() - notes.size(), notes.size());
        }
        this.hasMore = hasMore;
        // The footer is always the last row, so it is redrawn to pick up the new hasMore value.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, present even when there are no notes.
        return notes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the notes, and every position when the list is empty, use the footer type
        // 1.
        return position >= notes.size() || notes.size() <= 0 ? 1 : 0;
    }

    public List<SearchResultNoteInfo> getNotes() {
        return notes;
    }

    public void updateNoteCount(EverhubNoteCountEvent event) {

        // Only the first note whose guid matches is changed; a tag other than saved or liked
        // changes no counter but still redraws that row.
        if (event != null && !TextUtils.isEmpty(event.noteGuid) && !TextUtils.isEmpty(event.mTag)) {
            if (notes != null && notes.size() > 0) {
                int count = notes.size();
                for (int i = 0; i < count; i++) {
                    if (notes.get(i).noteGuid.equals(event.noteGuid)) {
                        if (event.mTag.equals("saved")) {
                            notes.get(i).savedCounter = event.mCount;
                        } else if (event.mTag.equals("liked")) {
                            notes.get(i).likedCounter = event.mCount;
                        }
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder noteHolder = (PublicNoteViewHolder) holder;
            noteHolder.bind(notes.get(position), false);
            // The listener reads notes at the position captured when the row was bound, opens a
            // clipper page for clipper notes and a detail page otherwise, then logs a click_note
            // event with the note id, user id and a version tag.
            noteHolder.setClickListener(new NoteClickCallback() {

                @Override
                public void onClick(View view, String noteId) {
                    HashMap<String, String> map = new HashMap<>();
                    if (notes.get(position).isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteId, notes.get(position).clipperSourceUrl, 6));
                        map.put("articletype", "clipper");
                        map.put("articlefrom", "weixin");
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createDetailIntent(view.getContext(), noteId, 6));
                    }
                    map.put("note_id", noteId);
                    map.put("user_id", AccountUtils.accountManager().getAccount().getInfo().getUserId() + "");
                    map.put("ver", "2022");
                    Tracker.trackEvent("discover", "search_page", "click_note", null, map);
                }
            });
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).updateState(hasMore, false);
        }

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            SearchResultViewHolder holder = new SearchResultViewHolder(CommonUtils.inflateView(parent, R.layout.open_note_item, parent, false));
            holder.enableSearchMode();
            holder.setUserHidden();
            return holder;
        } else {
            return new NoteFeedsBtmDescHolder(CommonUtils.inflateView(parent, R.layout.note_feeds_btm_desc, parent, false));
        }
    }


    public static class SearchResultViewHolder extends PublicNoteViewHolder {

        public SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * 搜索结果只显示底部信息，不显示审核状态。
         */
        @Override
        public void updateAuditStatus(NoteFeedsItem item) {
            bottomView.setVisibility(View.VISIBLE);
            auditStatus.setVisibility(View.GONE);
        }

    }
}
