/*
 * Backs a topic screen list made of an optional header from TopicHeaderInfo, then note rows, then
 * one bottom row that is always present and shows whether more can load. Callers fill it through
 * setHeaderInfo, addNotes, clearNotes, setTabType and setHasMore. tabType picks the note row mode
 * when holders are created and, on a tap, which page opens and which event is logged. Counters
 * changed elsewhere are pushed back into a row with updateCounter.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import app.util.CommonUtils;
import com.evernote.ui.helper.DisplayUtils;
import app.sync.SyncUtils;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsDimension;
import callback.NoteClickCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.TopicHeaderInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.discoveryinxiang.ui.item.TopicHeaderHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专题的adapter
 */
public class TopicListAdapter extends RecyclerView.Adapter {
    /**
     * Null means no header row; every position calculation shifts by getHeaderCount.
     */
    private TopicHeaderInfo headerInfo;
    private List<NoteFeedsItem> noteItems;
    /**
     * Tab codes 0, 1, 3 and 4 change behaviour below; any other value gets the default page and no
     * click event.
     */
    private int tabType;
    /**
     * Passed to the bottom row on bind; setHasMore redraws that row.
     */
    private boolean hasMore;

    public TopicListAdapter() {
        noteItems = new ArrayList<>();
    }

    private int getHeaderCount() {
        return headerInfo == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The trailing +1 is the bottom row, so an adapter with no header and no notes still has
        // one row.
        return getHeaderCount() + noteItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, getHeaderCount() - 1 is 0, so position 0 is the header; without one it is
        // -1, which never matches. For example, a header and 3 notes give 5 rows: position 0 is
        // the header, 1 to 3 are notes and 4 is the bottom row.
        if (position == getHeaderCount() - 1) {
            return 0;
        }
        if (position < getHeaderCount() + noteItems.size()) {
            return 1;
        }
        return 2;
    }

    /**
     * Appends after the existing notes and ignores null; the caller must notify the RecyclerView.
     */
    public void addNotes(List<NoteFeedsItem> items) {
        if (items == null) {
            return;
        }
        noteItems.addAll(items);
    }

    public void clearNotes() {
        noteItems.clear();
    }

    public int getNoteCount() {
        return noteItems == null ? 0 : noteItems.size();
    }

    public void setHeaderInfo(TopicHeaderInfo info) {
        headerInfo = info;
    }

    public boolean hasHeader() {
        return headerInfo != null;
    }

    public boolean isNoteListEmpty() {
        return noteItems == null || noteItems.size() == 0;
    }

    /**
     * Updates only the first note whose guid matches. liked or saved picks the counter, and any
     * other type leaves both unchanged but still redraws the row. The row index adds the header
     * offset, so a match at index 2 with a header redraws position 3.
     */
    public void updateCounter(String noteId, String type, int counter) {
        for (int i = 0; i < noteItems.size(); i++) {
            NoteFeedsItem item = noteItems.get(i);
            if (item.noteGuid.equals(noteId)) {
                if (type.equals("liked")) {
                    item.likedCounter = counter;
                } else if (type.equals("saved")) {
                    item.savedCounter = counter;
                }
                notifyItemChanged(i + getHeaderCount());
                break;
            }
        }
    }

    /**
     * The click listener reads this field at tap time, but holders already created keep the row
     * mode they were built with.
     */
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // getItemCount() - 1 is always the bottom row.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        Log.e("Morgan", "onBindViewHolder: 当前条目个数为" + getItemCount());
        if (viewHolder instanceof TopicHeaderHolder) {
            TopicHeaderHolder headerHolder = (TopicHeaderHolder) viewHolder;
            // A TopicHeaderHolder is only bound when headerInfo is set, since view type 0 needs a
            // header.
            if (TextUtils.isEmpty(headerInfo.url)) {
                headerHolder.singleImg.setVisibility(View.GONE);
            } else {
                headerHolder.singleImg.setVisibility(View.VISIBLE);
                RequestOptions requestOptions = new RequestOptions();
                // The image loads through Glide with corners rounded to 8dp, converted to pixels.
                requestOptions.transform(new RoundedCorners(DisplayUtils.dpToPx(headerHolder.singleImg.getContext(), 8)));
                Glide.with(headerHolder.singleImg.getContext())
                        .load(headerInfo.url)
                        .apply(requestOptions)
                        .into(headerHolder.singleImg);
            }
            if (TextUtils.isEmpty(headerInfo.desc)) {
                headerHolder.topicDesc.setVisibility(View.GONE);
            } else {
                headerHolder.topicDesc.setVisibility(View.VISIBLE);
                headerHolder.topicDesc.setText(headerInfo.desc);
            }
        } else if (viewHolder instanceof PublicNoteViewHolder) {
            final PublicNoteViewHolder holder = (PublicNoteViewHolder) viewHolder;
            // Subtracting the header offset turns the adapter position into an index into
            // noteItems.
            final NoteFeedsItem feedItem = noteItems.get(i - getHeaderCount());
            holder.bind(feedItem, false);
            holder.setClickListener(new NoteClickCallback() {
                @Override
                public void onClick(View view, String noteGuid) {
                    // Tab 3 opens a clipper, cursor or detail page with the argument 1, logs
                    // note_more_feed_click and returns before the shared path below.
                    if (tabType == 3) {
                        if (feedItem.isWechatClipperType()) {
                            view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), feedItem.noteGuid, feedItem.clipperSourceUrl, 1));
                        } else if (feedItem.isRecBlogCursorType()) {
                            EverHubCollegeActivity.Launcher.startWithUrl(view.getContext(), feedItem.htmlContent, "");
                        } else {
                            view.getContext().startActivity(EverHubNoteDetailWebActivity.createDetailIntent(view.getContext(), feedItem.noteGuid, 1));
                        }
                        Tracker.trackEvent("discover", "recommend", "note_more_feed_click", null);
                        return;
                    }
                    // Other tabs open a clipper or detail page with the argument 5, and cursor
                    // items take the detail path here. The clipper intent uses the guid handed to
                    // the callback; the detail intent uses the item's own guid.
                    if (feedItem.isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(holder.itemView.getContext(), noteGuid, feedItem.clipperSourceUrl, 5));
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createDetailIntent(holder.itemView.getContext(), feedItem.noteGuid, 5));
                    }
                    // Tab 0 logs a theme click with the note id under the NOTE_ID dimension's
                    // readable name.
                    if (tabType == 0) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put(AnalyticsDimension.NOTE_ID.getReadableName(), feedItem.noteGuid);
                        Tracker.trackEvent("discover", "theme", "click_note",
                                params);
                    } else if (tabType == 1) {
                        HashMap<String, Object> params = new HashMap<>();
                        if (feedItem.isWechatClipperType()) {
                            params.put("articletype", "clipper");
                            params.put("articlefrom", "weixin");
                        }
                        // Tab 1 uses the header description as tag_name, so a header must be set
                        // for this tab.
                        params.put("tag_name", TopicListAdapter.this.headerInfo.desc);
                        params.put("noteid", feedItem.noteGuid);
                        Tracker.trackEvent("discover", "tag_special", "click_note",
                                null, params);
                    } else if (tabType == 4) {
                        // track from channel
                        HashMap<String, Object> params = new HashMap<>();
                        // Tab 4 logs a channel click with the user id added by
                        // SyncUtils.putUserId, the note id and the item's category id as a string.
                        SyncUtils.putUserId(params, "userid");
                        params.put("noteid", feedItem.noteGuid);
                        params.put("channelid", String.valueOf(feedItem.discoveryCategoryId));
                        Tracker.trackEvent("discover", "channel", "click_note",
                                null, params);

                    }
                }
            });
            // Only tab 0 logs note display, once per item object because hadTrack is kept on the
            // model.
            if (tabType == 0 && !feedItem.hadTrack) {
                HashMap<String, Object> params = new HashMap<>();
                params.put(AnalyticsDimension.NOTE_ID.getReadableName(), feedItem.noteGuid);
                Tracker.trackEvent("discover", "theme", "show_note",
                        params);
                feedItem.hadTrack = true;
            }
        } else if (viewHolder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) viewHolder).updateState(hasMore, false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        if (i == 0) {
            holder = new TopicHeaderHolder(CommonUtils.inflateView(viewGroup, R.layout.topic_header_layout, viewGroup, false));
        } else if (i == 1) {
            PublicNoteViewHolder pnHolder = new PublicNoteViewHolder(
                    CommonUtils.inflateView(viewGroup, R.layout.open_note_item, viewGroup, false));

            holder = pnHolder;
            // Note rows always hide the discovery and user parts. Tab 3 adds the more-recommend
            // mode and tab 4 the channel mode, both fixed when the holder is built.
            pnHolder.setDiscoveryHidden();
            pnHolder.setUserHidden();
            if (tabType == 3) {
                pnHolder.setMoreRecommend();
            }

            if (tabType == 4) {
                pnHolder.setChannelMode();
            }
        } else if (i == 2) {
            holder = new NoteFeedsBtmDescHolder(CommonUtils.inflateView(viewGroup, R.layout.note_feeds_btm_desc, viewGroup, false));
        }
        return holder;
    }
}
