/*
 * Shows up to five recommended articles, each row with a title, an optional type logo and save and
 * like counts, and opens the matching page when a row is tapped. setItems fills the backing list
 * and getItemCount caps what is shown. onBindViewHolder then chooses the visible parts and the tap
 * target from the item's clipper or cursor type, and a tap ends by logging a click_note event.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import app.util.CommonUtils;
import app.util.text.StringListUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteRecommendArticleAdapter extends RecyclerView.Adapter {
    private List<NoteFeedsItem> feedItems;

    public NoteRecommendArticleAdapter() {
        feedItems = new ArrayList<>();
    }

    /**
     * Replaces the contents of the list, not the list itself; nothing is notified here, so the
     * caller must trigger a redraw.
     */
    public void setItems(List<NoteFeedsItem> items) {
        feedItems.clear();
        feedItems.addAll(items);
    }

    @Override
    public int getItemCount() {
        // Caps the visible rows at five: eight items show five, three items show three.
        return (feedItems.size() <= 5) ? feedItems.size() : 5;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final NoteFeedsItem feedItem = feedItems.get(i);
        RecommendArticleHolder holder = (RecommendArticleHolder) viewHolder;
        // The logo shows for clipper and cursor items, while the count group hides only for cursor
        // items.
        holder.typeLogo.setVisibility(feedItem.isWechatClipperType() || feedItem.isRecBlogCursorType() ? View.VISIBLE : View.GONE);
        holder.typeGroup.setVisibility(feedItem.isRecBlogCursorType() ? View.GONE : View.VISIBLE);
        holder.titleView.setText(feedItem.title);
        if (feedItem.isWechatClipperType()) {
            holder.typeLogo.setImageResource(R.drawable.everhub_clipper_logo);
        }

        // Cursor items take the cursor icon, which overrides the clipper logo set above if an item
        // is both. Only non-cursor items get counts, with saves limited at 999 and likes at 9999.
        if (feedItem.isRecBlogCursorType()) {
            holder.typeLogo.setImageResource(R.drawable.ic_everhub_cursor);
        } else {
            holder.saveNumView.setText(holder.saveNumView.getResources().getQuantityString(R.plurals.everhub_article_save, feedItem.savedCounter, StringListUtils.formatCountWithLimit(feedItem.savedCounter, 999)));
            holder.likeNumView.setText(holder.likeNumView.getResources().getQuantityString(R.plurals.everhub_articl_like, feedItem.likedCounter, StringListUtils.formatCountWithLimit(feedItem.likedCounter, 9999)));
        }
        // The listener is set again on every bind because row views are recycled, and it captures
        // this position's feedItem.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clipper is checked before cursor, so an item of both types opens the clipper
                // page.
                if (feedItem.isWechatClipperType()) {
                    viewHolder.itemView.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(viewHolder.itemView.getContext(), feedItem.noteGuid, feedItem.clipperSourceUrl, 1));
                } else if (feedItem.isRecBlogCursorType()) {
                    EverHubCollegeActivity.Launcher.startWithUrl(view.getContext(), feedItem.htmlContent, "home");
                } else {
                    viewHolder.itemView.getContext().startActivity(EverHubNoteDetailWebActivity.createDetailIntent(viewHolder.itemView.getContext(), feedItem.noteGuid, 1));
                }
                // Logged after navigation starts, for all three item types, with the note guid as
                // noteid.
                HashMap<String, Object> params = new HashMap<>();
                params.put("noteid", feedItem.noteGuid);
                Tracker.trackEvent("discover", "recommend", "click_note", null, params);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new RecommendArticleHolder(CommonUtils.inflateView(viewGroup, R.layout.feeds_recommend_article_item, viewGroup, false));
    }

    /**
     * Holds one row's views, looked up once when the holder is built.
     */
    public class RecommendArticleHolder extends RecyclerView.ViewHolder {
        private TextView saveNumView;
        private TextView likeNumView;
        private TextView titleView;
        private Group typeGroup;
        private ImageView typeLogo;

        public RecommendArticleHolder(@NonNull View itemView) {
            super(itemView);

            typeLogo = itemView.findViewById(R.id.note_type_logo);
            saveNumView = itemView.findViewById(R.id.save_num);
            likeNumView = itemView.findViewById(R.id.like_num);
            titleView = itemView.findViewById(R.id.title);
            typeGroup = itemView.findViewById(R.id.notetype_show);
        }
    }
}
