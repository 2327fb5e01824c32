/*
 * Binds one note card in the discovery lists. Mode flags, set through the setters before bind,
 * change how it binds: search mode uses highlighted title and description, recommend-more and
 * channel modes log a one-time show event, and the hidden flags drop the user info or the
 * recommend badge. bind fills every view from a NoteFeedsItem and sizes the description so that
 * title plus description stay within three lines. It attaches new click listeners each time
 * because RecyclerView reuses holders. Audit state decides whether the counters row or a status
 * text is shown.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.CommonUtils;
import callback.NoteClickCallback;
import logging2.Logger2;
import screen.ScreenUtils;
import app.util.text.StringListUtils;
import app.sync.SyncUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.SwipeView;

import java.util.HashMap;
import java.util.Map;

public class PublicNoteViewHolder extends RecyclerView.ViewHolder {
    /**
     * Only ever set to true, by setDiscoveryHidden; while set, the recommend logo and text stay
     * hidden for every item bound.
     */
    private boolean discoveryHidden;
    /**
     * Only ever set to true, by setUserHidden; while set, the avatar and nickname are hidden and
     * never loaded.
     */
    private boolean userHidden;
    public SwipeView swipeView;
    public ImageView clipperLogo;
    public AvatarImageView avatar;
    public TextView nickName;
    public TextView title;
    public ImageView img;
    public ImageView recommendLogo;
    public TextView recommendDesc;
    public TextView commentTimes;
    public TextView savedTimes;
    public TextView likedTimes;
    public TextView desc;
    public View unpublishBtn;
    private ImageView commentSwitch;

    /**
     * When set, SearchResultNoteInfo items take their title and description from the spanned
     * getters, and the description height is decided after layout.
     */
    private boolean searchMode;

    /**
     * Adds a one-time show event per item and switches the logo to the recommend-more rules.
     */
    private boolean moreRecommend;
    /**
     * Adds a one-time channel show event carrying the user, note and category ids.
     */
    private boolean channelMode;
    /**
     * Line width for the title estimate when the item has no snapshot: screen width less 32dp.
     */
    private int fullTextWidth;
    /**
     * Width used when a thumbnail is shown, 148dp narrower. Example at 3 px per dp on a 1080px
     * screen: 1080-96=984 full and 984-444=540 narrow.
     */
    private int narrowTextWidth;
    public View bottomView;
    public TextView auditStatus;
    private View template;
    /**
     * Package-visible so NoteClickListener can read it at click time; null makes row clicks do
     * nothing.
     */
    NoteClickCallback clickListener;

    public PublicNoteViewHolder(@NonNull View itemView) {
        super(itemView);
        swipeView  = itemView.findViewById(R.id.swipe_view);
        clipperLogo = itemView.findViewById(R.id.from_wechat_clipper_logo);
        avatar = itemView.findViewById(R.id.avatar);
        nickName = itemView.findViewById(R.id.nick_name);
        title = itemView.findViewById(R.id.title);
        img = itemView.findViewById(R.id.img);
        recommendLogo = itemView.findViewById(R.id.recommend_logo);
        recommendDesc = itemView.findViewById(R.id.recommend_desc);
        commentTimes = itemView.findViewById(R.id.comment_times);
        savedTimes = itemView.findViewById(R.id.saved_times);
        likedTimes = itemView.findViewById(R.id.liked_times);
        desc = itemView.findViewById(R.id.desc);
        unpublishBtn = itemView.findViewById(R.id.unpublish_btn);
        commentSwitch = itemView.findViewById(R.id.item_comment_switch);
        // Both widths are computed once, when the holder is constructed.
        fullTextWidth = itemView.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(itemView.getContext(), 32);
        narrowTextWidth = fullTextWidth - ScreenUtils.dpToPx(itemView.getContext(), 148);
        bottomView = itemView.findViewById(R.id.bottom_view);
        auditStatus = itemView.findViewById(R.id.audit_status);
        template = itemView.findViewById(R.id.template);
    }

    /**
     * Limits passed in are 99 for comments, 999 for saves and 9999 for likes; StringListUtils
     * decides how counts above the limit read.
     */
    private void setCountText(TextView view, int count, int limit) {
        String text = StringListUtils.formatCountWithLimit(count, limit);
        view.setText(text);
    }

    public void setChannelMode() {
        channelMode = true;
    }

    /**
     * A null item returns at once and leaves the views showing what was bound before.
     */
    public void bind(NoteFeedsItem item, boolean checkSlideEnable) {
        if (item == null){
            return;
        }

        // hadTrack lives on the item, so each item logs its show event once however often it is
        // rebound. A holder in both modes logs only this event, because hadTrack is set before the
        // channel check.
        if (moreRecommend && !item.hadTrack) {
            Logger2.logInfo("more rec track -----" + item);
            item.hadTrack = true;
            Tracker.trackEvent("discover", "recommend", "note_more_feed_show", null);
        }

        if (channelMode && !item.hadTrack) {
            item.hadTrack = true;
            Map<String, String> map = new HashMap<>();
            SyncUtils.putUserId(map, "userid");
            map.put("noteid", item.noteGuid);
            map.put("channelid", String.valueOf(item.discoveryCategoryId));
            Tracker.trackEvent("discover", "channel", "show_note", null, map);
        }
        // Swiping stays off unless enabled, and for published notes still awaiting audit
        boolean slideable = false;
        if (checkSlideEnable) {

            slideable = !item.isPublishSuccess() || !item.isAuditPending();
        }
        swipeView.setIsSlideable(slideable);
        swipeView.reset();

        // In recommend-more mode the logo shows only for rec-blog-cursor items. The cursor icon is
        // set last, so it wins when an item is of both types. A clipper item that is not cursor
        // type gets the clipper image but stays hidden.
        if (moreRecommend) {
            clipperLogo.setVisibility(item.isRecBlogCursorType() ? View.VISIBLE : View.GONE);
            if (item.isWechatClipperType()) {
                clipperLogo.setImageResource(R.drawable.everhub_clipper_logo);
            }
            if (item.isRecBlogCursorType()) {
                clipperLogo.setImageResource(R.drawable.ic_everhub_cursor);
            }
            if (item.likedCounter > 0) {
                likedTimes.setVisibility(View.VISIBLE);
                setCountText(likedTimes, item.likedCounter, 9999);
            } else {
                likedTimes.setVisibility(View.GONE);
            }
        } else {
            // Outside recommend-more mode the logo follows the clipper type alone and always uses
            // the clipper image.
            clipperLogo.setVisibility(item.isWechatClipperType() ? View.VISIBLE : View.GONE);
            clipperLogo.setImageResource(R.drawable.everhub_clipper_logo);
        }

        updateAuditStatus(item);

        // 模板的标签显示
        template.setVisibility(item.isTemplateNote() ? View.VISIBLE : View.GONE);

        //展示用户信息
        if (userHidden) {
            avatar.setVisibility(View.GONE);
            nickName.setVisibility(View.GONE);
        } else{
            avatar.setVisibility(View.VISIBLE);
            nickName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.userAvatarUrl)) {
                Glide.with(avatar).load(item.userAvatarUrl).into(avatar);
            }

            if (!TextUtils.isEmpty(item.userNickname)) {
                nickName.setText(item.userNickname);
            }
        }
        //显示标题和描述的问题
        if (searchMode && item instanceof SearchResultNoteInfo) {
            SearchResultNoteInfo realItem = (SearchResultNoteInfo) item;
            //高亮显示 标题对应取结果： getSpannedTitle，摘要描述对应取结果：getSpannedDescription
            if (!TextUtils.isEmpty(realItem.getSpannedTitle())) {
                // The title gets two lines when a highlighted description follows and three when
                // it stands alone.
                if (!TextUtils.isEmpty(realItem.getSpannedDescription())){
                    title.setMaxLines(2);
                } else {
                    title.setMaxLines(3);
                }
                title.setText(realItem.getSpannedTitle());
                // A new listener is added on each bind, and each one removes itself on its first
                // pre-draw.
                title.getViewTreeObserver().addOnPreDrawListener(new DescriptionPreDrawListener(this, item, realItem));
            }
        } else if (!TextUtils.isEmpty(item.title)) {
            if (!TextUtils.isEmpty(item.description)) {
                title.setMaxLines(2);
            } else {
                title.setMaxLines(3);
            }
            title.setText(item.title);
            // Estimates wrapped lines before layout: text pixel width divided by the available
            // width, rounded up. Example: a 1500px title at the 540px narrow width gives
            // ceil(2.78)=3. That is capped to the max of 2 when a description exists, which leaves
            // 1 description line.
            int titleLines = (int) Math.ceil(title.getPaint().measureText(item.title) / (TextUtils.isEmpty(item.snapshotUrl) ? fullTextWidth : narrowTextWidth));
            if (titleLines > title.getMaxLines()) {
                titleLines = title.getMaxLines();
            }
            desc.setMaxLines(3 - titleLines);
            desc.setText(item.description);
        }

        //显示底部区域
        if (discoveryHidden || !item.isInDiscovery){
            recommendLogo.setVisibility(View.GONE);
            recommendDesc.setVisibility(View.GONE);
        } else {
            recommendLogo.setVisibility(View.VISIBLE);
            recommendDesc.setVisibility(View.VISIBLE);
        }

        // A zero count hides its view instead of showing 0.
        if (item.repliedCounter == 0) {
            commentTimes.setVisibility(View.GONE);
        } else{
            commentTimes.setVisibility(View.VISIBLE);
            setCountText(commentTimes, item.repliedCounter, 99);
        }

        if (item.savedCounter == 0) {
            savedTimes.setVisibility(View.GONE);
        } else {
            savedTimes.setVisibility(View.VISIBLE);
            setCountText(savedTimes, item.savedCounter, 999);
        }

        if (item.likedCounter > 0) {
            likedTimes.setVisibility(View.VISIBLE);
            setCountText(likedTimes, item.likedCounter, 9999);
        } else {
            likedTimes.setVisibility(View.GONE);
        }

        // The thumbnail loads with a gray placeholder and 4dp rounded corners. With no snapshot
        // URL the image is hidden, which matches the full-width case in the title estimate.
        if (!TextUtils.isEmpty(item.snapshotUrl)) {
            img.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.default_gray_img_radius_4_dp);
            requestOptions.transform(new RoundedCorners(CommonUtils.dpToPx(img.getContext(), 4.0F)));
            Glide.with(img).load(item.snapshotUrl).apply(requestOptions).into(img);
        } else{
            img.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so that clicks act on the item now bound, not on an
        // item a reused holder showed before.
        NoteProfileClickListener listener = new NoteProfileClickListener(this, item);
        avatar.setOnClickListener(listener);
        nickName.setOnClickListener(listener);

        itemView.setOnClickListener(new NoteClickListener(this, item));

        // The comment switch is hidden for every item.
        commentSwitch.setVisibility(View.GONE);
    }

    /**
     * These setters only turn flags on, and nothing here turns them off, so a holder keeps its
     * modes for life.
     */
    public void setDiscoveryHidden() {
        discoveryHidden = true;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public PublicNoteViewHolder enableSearchMode() {
        searchMode = true;
        return this;
    }

    public void setUserHidden() {
        userHidden = true;
    }

    public void setMoreRecommend() {
        moreRecommend = true;
    }

    public void setClickListener(NoteClickCallback l) {
        clickListener = l;
    }

    /**
     * Covers three states. Published with no tips shows the counters row. Published with tips
     * replaces the row with either the audit-failed or the auditing text. Not published shows the
     * publish-failed text.
     */
    public void updateAuditStatus(NoteFeedsItem item) {
        if (item.isPublishSuccess()) {
            if(!item.showStatusTips()){
                bottomView.setVisibility(View.VISIBLE);
                auditStatus.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.GONE);
                auditStatus.setVisibility(View.VISIBLE);
                if (item.isAuditRejected()) {
                    auditStatus.setText(itemView.getContext().getString(R.string.audit_fail_text));
                } else {
                    auditStatus.setText(itemView.getContext().getString(
                            R.string.auditing_text));
                }
            }
        } else {
            bottomView.setVisibility(View.GONE);
            auditStatus.setVisibility(View.VISIBLE);
            auditStatus.setText(itemView.getContext().getString(R.string.publish_fail_text));
        }

    }
}
