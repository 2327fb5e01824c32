/*
 * Shows two groups of clickable tag chips: popular tags read once when the screen is created, and
 * a paged list of further tags fetched over HTTP. The refresh control spins an icon and asks for
 * the next page of further tags. It uses the last id of the current page as the cursor for the
 * next request. When a later page comes back empty, the cursor resets to the start and the request
 * is retried. Each chip opens the topic list for its tag and logs a tracking event.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import interceptor.AppEventBusHolder;

import httprequest.ApiRequest;

import app.net.callback.ResponseHandler;

import app.helper.CommonUtils;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.MoreTagList;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.google.android.flexbox.FlexboxLayout;
import com.obnevio.discoveryinxiang.ui.TagView;

import java.util.HashMap;
import java.util.Map;

public class EverhubTagsActivity extends EvernoteFragmentActivity {
    private FlexboxLayout popularTagsLayout;
    private FlexboxLayout moreTagsLayout;
    private RelativeLayout moreTagsTitleLayout;
    private LinearLayout.LayoutParams tagLayoutParams;
    /**
     * Page most recently parsed from the server; its last item's id becomes the cursor for the
     * following request.
     */
    private MoreTagList moreTagList;
    private ImageView refreshMoreTagsIcon;
    private TextView popTagsTitle;
    public static final int INITIAL_LAST_ID = 0;
    /**
     * Static, so the cursor is shared by every instance of this screen and is kept after one is
     * closed; a new instance starts from whatever value the last one left.
     */
    private static int lastTagId = INITIAL_LAST_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everhub_tags);

        popularTagsLayout = findViewById(R.id.popular_tags);
        moreTagsLayout = findViewById(R.id.more_tags);

        moreTagsTitleLayout = findViewById(R.id.more_tags_title_layout);
        refreshMoreTagsIcon = findViewById(R.id.refresh_more_tags_icon);
        popTagsTitle = findViewById(R.id.pop_tags_title);

        // The animation and the request are independent, so each click fires a new request even
        // while an earlier one is still pending.
        findViewById(R.id.refresh_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //旋转动画
                ObjectAnimator rotate = ObjectAnimator.ofFloat(refreshMoreTagsIcon, View.ROTATION, 0f, 360f);
                rotate.setDuration(500);
                rotate.setInterpolator(new DecelerateInterpolator());
                rotate.start();
                loadMoreTags();
                Tracker.trackEvent("discover", "shitang_tag", "click_tagpage_more_change", null);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // One LayoutParams object is shared by every chip in both layouts, so changing it later
        // affects all of them.
        tagLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dp10 = CommonUtils.dpToPx(this, 5);
        tagLayoutParams.leftMargin = dp10;
        tagLayoutParams.rightMargin = dp10;
        tagLayoutParams.topMargin = dp10;
        tagLayoutParams.bottomMargin = dp10;

        PopTagRepository popTagRepository = PopTagRepository.Holder.INSTANCE;
        // Read synchronously while the screen is created; the result may be null, which hides the
        // popular title just as an empty list does.
        PopTagList popTagList = popTagRepository.loadHotTags(null);
        if (popTagList != null) {
            if (popTagList.hotTagDetail != null && popTagList.hotTagDetail.size() > 0) {
                // 渲染tag布局
                for (int i = 0; i < popTagList.hotTagDetail.size(); i++) {
                    TagView tagView = new TagView(EverhubTagsActivity.this);
                    // Final so each click listener keeps its own tag rather than the loop
                    // variable.
                    final TagInfo tag = popTagList.hotTagDetail.get(i);
                    tagView.setTagInfo(tag);
                    tagView.setLayoutParams(tagLayoutParams);
                    popularTagsLayout.addView(tagView);
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EverhubTopicListActivity.startTagListActivity(v.getContext(), tag.name);
                            Map<String, String> params = new HashMap<>();
                            params.put("tag_name", tag.name);
                            Tracker.trackEvent("discover", "shitang_tag", "click_tagpage_hot", null, params);
                        }
                    });
                }

                popTagsTitle.setVisibility(View.VISIBLE);
            } else
                popTagsTitle.setVisibility(View.GONE);
        } else
            popTagsTitle.setVisibility(View.GONE);

        // The first page is requested only after the popular tags are built; the cursor comes from
        // the static field here, since moreTagList is still null.
        loadMoreTags();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * 加载更多标签
     */
    private void loadMoreTags() {
        // The base URL is read from the current account on every call, so each page goes to that
        // account's service.
        final String baseUrl = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();

        // 以当前列表最后一个标签的 id 作为下一页的起点
        if (moreTagList != null && moreTagList.moreTagDetail != null && moreTagList.moreTagDetail.size() > 0)
            lastTagId = moreTagList.moreTagDetail.get(moreTagList.moreTagDetail.size() - 1).id;

        // If the list is empty or not loaded yet, lastTagId keeps its old value, so the first
        // request sends 0 and an empty page after a later cursor restarts from INITIAL_LAST_ID.
        ApiRequest request = AppEventBusHolder.getInstance().newRequest();
        request.url(baseUrl + "/third/discovery/client/restful/public/tag/more");
        request.addParam("pageSize", String.valueOf(15));
        // Example: if the current page's last tag has id 42, this sends lastId=42 and asks for up
        // to 15 tags after it.
        request.addParam("lastId", String.valueOf(lastTagId));
        request.execute(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, String text) {
                LOGGER.info("everhub_tags 请求异常：" + text, null);
                // Only the title block is hidden; chips from an earlier page stay in
                // moreTagsLayout because it is not cleared here.
                moreTagsTitleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, String result) {
                LOGGER.info("everhub_tags 请求结束：" + result, null);
                Gson gson = new Gson();
                // Replaced even when the result is empty or unparsable, so an empty page leaves no
                // items to take a cursor from.
                moreTagList = gson.fromJson(result, MoreTagList.class);
                if (moreTagList == null || moreTagList.moreTagDetail == null || moreTagList.moreTagDetail.size() == 0) {//如果数据为空，则隐藏标签模块
                    // Wrap-around: cursor 42 returning nothing resets to 0 and requests again; if
                    // the page at 0 is also empty, this test fails and the section is hidden,
                    // which stops the recursion.
                    if (lastTagId != INITIAL_LAST_ID) {
                        lastTagId = INITIAL_LAST_ID;
                        loadMoreTags();
                        return;
                    }
                    moreTagsTitleLayout.setVisibility(View.GONE);
                } else {
                    moreTagsTitleLayout.setVisibility(View.VISIBLE);
                    renderMoreTags(moreTagList);
                }

            }
        });
    }

    /**
     * Clears the previous page before adding the new chips, so only one page is on screen at a
     * time.
     */
    void renderMoreTags(MoreTagList moreTagList) {
        if (moreTagList != null) {
            if (moreTagList.moreTagDetail != null) {
                moreTagsLayout.removeAllViews();
                for (int i = 0; i < moreTagList.moreTagDetail.size(); i++) {
                    TagView tagView = new TagView(EverhubTagsActivity.this);
                    final TagInfo tag = moreTagList.moreTagDetail.get(i);
                    tagView.setTagInfo(tag);
                    tagView.setLayoutParams(tagLayoutParams);
                    moreTagsLayout.addView(tagView);
                    // Unlike the popular chips, these use a separate listener class that is given
                    // this activity and the tag.
                    tagView.setOnClickListener(new TagClickListener(EverhubTagsActivity.this, tag));
                }
            }
        }
    }
}
