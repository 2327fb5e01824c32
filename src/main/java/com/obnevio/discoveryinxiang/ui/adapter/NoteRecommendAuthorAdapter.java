/*
 * Lists recommended authors with their article and fan counts, an own-account marker, a follow
 * button and a short title, and opens an author's home page when the row content is tapped.
 * setAuthors supplies the data and the width mode. onBindViewHolder logs each author's first
 * display once, asks FollowApi for the follow state of other users through FollowStatusCallback,
 * and limits the title length by locale. Row width is fixed from wideLayout when a holder is
 * created.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import app.util.CommonUtils;
import com.evernote.ui.helper.DisplayUtils;
import logging2.Logger2;
import app.util.text.StringListUtils;

import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.LocaleUtils2;
import com.evernote.util.StringUtils2;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.RecommendAuthorInfor;
import com.obnevio.discoveryinxiang.net.FollowApi;
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton;

import java.util.ArrayList;
import java.util.List;

public class NoteRecommendAuthorAdapter extends RecyclerView.Adapter {
    private List<RecommendAuthorInfor> authors;
    /**
     * Read in the holder constructor, so a change only affects holders created afterwards.
     */
    private boolean wideLayout;

    public NoteRecommendAuthorAdapter() {
        authors = new ArrayList<>();
    }

    /**
     * Replaces the list contents and the width mode without notifying the RecyclerView; the caller
     * must refresh.
     */
    public void setAuthors(List<RecommendAuthorInfor> authors, boolean wideLayout) {
        this.authors.clear();
        this.authors.addAll(authors);
        this.wideLayout = wideLayout;
    }

    @Override
    public int getItemCount() {
        return authors.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        RecommendAuthorInfor infor = authors.get(position);
        final RecommendAuthorInfor.BlogUser blogUser = infor.blogUser;
        // hadTrack lives on the model, so author_show fires once per author object however often
        // the row is rebound.
        if (!infor.hadTrack) {
            Tracker.trackEvent("discover", "recommend", "author_show", null);
            Logger2.logError("推荐作者 展现报点------" + position);
            infor.hadTrack = true;
        }
        final RecommendAuthorHolder holder = (RecommendAuthorHolder) viewHolder;
        // Each count picks its plural form from the raw value and is formatted with a limit of
        // 999.
        holder.articleNumView.setText(holder.articleNumView.getResources().getQuantityString(R.plurals.everhub_article, blogUser.publishCounter, StringListUtils.formatCountWithLimit(blogUser.publishCounter, 999)));
        holder.fansNumView.setText(holder.fansNumView.getResources().getQuantityString(R.plurals.everhub_fans, blogUser.followedCounter, StringListUtils.formatCountWithLimit(blogUser.followedCounter, 999)));

        if (infor.isViewer) {
            holder.selfIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the row.
            holder.selfIcon.setVisibility(View.INVISIBLE);
        }

        // Follow status is fetched only for someone other than the viewer with a non-empty
        // encrypted id and a non-zero user id; otherwise the button is hidden but keeps its space.
        if (!infor.isViewer && !StringUtils2.isEmpty(blogUser.encryptedUserId) && blogUser.userId != 0) {
            FollowApi.INSTANCE.getFollowStatus(blogUser.encryptedUserId, new FollowStatusCallback(holder, blogUser));
        } else {
            holder.followButton.setVisibility(View.INVISIBLE);
        }

        // Tapping the content opens the author's home page by encrypted id, tagged with source
        // recommend_author.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackEvent("discover", "homepage", "click_homepage", null, java.util.Collections.singletonMap("source", "recommend_author"));
                HomePageActivity.startHomePage(view.getContext(), blogUser.encryptedUserId, "recommend_author");
            }
        });

        String content = infor.title;
        // The length limit is 20 characters only when the title is empty outside mainland China,
        // and 8 otherwise, so any non-empty title gets 8. The filter is set before setText, so the
        // fallback text below is cut to the same limit.
        if (StringUtils2.isEmpty(content) && !LocaleUtils2.isChineseMainland()) {
            holder.titleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        } else {
            holder.titleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        }
        if (StringUtils2.isEmpty(content)) {
            content = holder.titleView.getContext().getResources().getString(R.string.rec_author_title_empty);
        }
        holder.titleView.setText(content);
        holder.nameView.setText(blogUser.nickname);
        holder.avatarView.loadAvatar(blogUser.avatarUrl);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new RecommendAuthorHolder(CommonUtils.inflateView(viewGroup, R.layout.feeds_recommend_author_item, viewGroup, false));
    }

    /**
     * Holds one author row's views; fansNumView and followButton are package-visible, and
     * FollowToggleCallback rewrites fansNumView.
     */
    public class RecommendAuthorHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView nameView;
        private TextView articleNumView;
        TextView fansNumView;
        private AvatarImageView avatarView;
        EverHubFollowButton followButton;
        private ConstraintLayout contentLayout;
        private ImageView selfIcon;

        public RecommendAuthorHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            nameView = itemView.findViewById(R.id.name);
            articleNumView = itemView.findViewById(R.id.article_num);
            fansNumView = itemView.findViewById(R.id.fans_num);
            avatarView = itemView.findViewById(R.id.head);
            followButton = itemView.findViewById(R.id.btn_follow);
            contentLayout = itemView.findViewById(R.id.content);
            selfIcon = itemView.findViewById(R.id.iv_self);
            followButton.setTextSizeCustom(11);

            // Narrow mode stretches the row to the parent width; wide mode fixes it at 190dp,
            // converted to pixels for the device.
            if (!wideLayout) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = DisplayUtils.dpToPx(itemView.getContext(), 190);
                itemView.setLayoutParams(layoutParams);
            }
        }
    }
}
