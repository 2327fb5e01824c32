/*
 * Shows a scrolling, paged list of discovery notes for one of five page types taken from the
 * "page_type" extra: 0 subject, 1 tag, 2 recommended notes, 3 hot recommended blog notes and 4
 * category. onCreate reads the extras, wires the views and asks for the first page. Scrolling to
 * the last row asks for the next page while hasMoreNote holds. loadPage builds a request from the
 * page type and the paging cursor fields, and its handler parses the JSON, appends notes to the
 * adapter, advances the cursor and switches the error and empty views. The last response's share
 * info drives onShareClick, and getShareBitmap snapshots the first rows for the share image.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;

import app.net.callback.ResponseHandler;

import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.NavigationClickListener;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.StringUtils2;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.EverHubRecArticleListInfor;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubTagListInfo;
import com.obnevio.discoveryinxiang.model.EverhubTopicListInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.TopicHeaderInfo;
import com.obnevio.discoveryinxiang.ui.adapter.TopicListAdapter;
import com.obnevio.discoveryinxiang.util.ShareImageHelper;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.HashMap;
import java.util.List;

import com.obnevio.rxbus.RxBus;

/**
 * Implements BitmapSupplier through getShareBitmap, so the share image is built from the rows
 * currently laid out in the list.
 */
public class EverhubTopicListActivity extends EvernoteActivity implements ShareDialogFragment.BitmapSupplier {
    /**
     * Only the getIntExtra fallback: when the extra is absent, onCreate finishes before any
     * request is made.
     */
    public static final int DEFAULT_PAGE_TYPE = 0;
    /**
     * Replaced by every parsed page and null until the first one arrives, so a share click before
     * then does nothing.
     */
    private ShareInfo mShareInfo;
    /**
     * Selects the endpoint, request parameters, response model, title source and share source, in
     * both onCreate and loadPage.
     */
    private int pageType;
    private SwipeRefreshLayout refreshLayout;

    private TopicListAdapter mAdapter;

    private TextView title;
    private ImageView share;
    /**
     * Set when a request starts and cleared by the handlers, so scroll, retry and refresh triggers
     * cannot send overlapping requests.
     */
    private boolean loading = false;
    private RecyclerView recyclerView;

    private Group netErrorLayout;
    private View emptyStateLayout;
    private ImageView place_holder;

    /**
     * Holds the subject uuid for type 0, the tag name for type 1 and the category id for type 4;
     * it stays null for types 2 and 3.
     */
    private String topicUUID;//主题
    /**
     * Paging cursor taken from the last note received: a note guid for type 2, and a numeric id in
     * string form for types 0 and 1.
     */
    private String lastNoteId;

    /**
     * Sent only by type 1 requests, together with lastScore, and both are copied from the last
     * note of the previous page.
     */
    private long lastPublishTime;//标签，控制分页
    private double lastScore;

    /**
     * Checked by the scroll listener before loading; type 4 derives it from the page break, and
     * the other types read a flag in the response.
     */
    private boolean hasMoreNote = true; //是否还有更多笔记

    /**
     * Opaque break token for type 3, left null until the first response, so the first request
     * carries no pageBreak parameter.
     */
    private String recPageBreak;//推荐文章分页

    /**
     * Break token for type 4; pull-to-refresh resets it to empty, so the next request starts again
     * at the first page.
     */
    private String categoryPageBreak;//频道分页

    /**
     * The caller starts the returned intent; page type 0 makes onCreate read the uuid from the
     * "topic_uuid" extra.
     */
    public static Intent createTopicIntent(Context context, String uuid) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class);
        intent.putExtra("topic_uuid", uuid);
        intent.putExtra("page_type", 0);
        return intent;
    }

    /**
     * Share type starts at 5 and only type 0 overrides it to 4. For example, type 3 keeps 5,
     * enables the mini-app display through the last branch, marks the source as rec-blog-more and
     * tracks "recommend_note_more". Types 1 and 2 track "tag_theme", as type 0 does.
     */
    public static void onShareClick(EverhubTopicListActivity activity, View view) {
        if (activity.mShareInfo != null) {
        activity.mShareInfo.setShareType(5);
        if (activity.pageType == 0) {
            activity.mShareInfo.setFromTopicList();
            activity.mShareInfo.setShareType(4);
            activity.mShareInfo.enableDisplayMiniAppOnWxMsg();
        } else if (activity.pageType == 1 || activity.pageType == 2) {
            activity.mShareInfo.setFromTagTopicList();
            activity.mShareInfo.disableDisplayMiniAppOnWxMsg();
        } else if (activity.pageType == 4) {
            activity.mShareInfo.setFromChannel();
            activity.mShareInfo.disableDisplayMiniAppOnWxMsg();
        } else {
            activity.mShareInfo.enableDisplayMiniAppOnWxMsg();

        }

        if (activity.pageType == 3) {
            ShareTracker.INSTANCE.trackShareButtonClick("recommend_note_more");
            activity.mShareInfo.setFromRecBlogMore();
        } else if (activity.pageType == 4) {
            ShareTracker.INSTANCE.trackShareButtonClick("channel");
        } else {
            ShareTracker.INSTANCE.trackShareButtonClick("tag_theme");
        }
        // The int array lists three dialog layout ids passed to the share dialog together with the
        // collected share info.
        ShareDialogFragment.newInstance(
                activity,
                activity.mShareInfo,
                null,
                new int[]{R.id.share_to_homepage_layout, R.id.dialog_share_stop, R.id.dialog_share_report},
                0, false, "", "");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everhub_topic_list);
        title = (TextView) findViewById(R.id.title);
        share = (ImageView) findViewById(R.id.share);
        // Read before the refresh layout is configured, because only page type 4 enables
        // pull-to-refresh.
        pageType = getIntent().getIntExtra("page_type", DEFAULT_PAGE_TYPE);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
        // Refresh clears the adapter's notes and the category page break, so loadPage fetches page
        // one again and the result replaces the list instead of being appended to it.
        if(pageType == 4){
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mAdapter.clearNotes();
                    categoryPageBreak = "";
                    loadPage();
                }
            });
        }else {

            // For every other page type the gesture is off and any spinner is cleared.
            refreshLayout.setEnabled(false);
            refreshLayout.setRefreshing(false);
        }
        share.setOnClickListener(
                new NavigationClickListener(this, 6));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new TopicListAdapter();
        recyclerView.setItemViewCacheSize(-1);
        recyclerView.setAdapter(mAdapter);
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LOGGER.debug(new StringBuilder("NoteFeedsFragment ")
                        .append(layoutManager.findLastCompletelyVisibleItemPosition()).append("  ")
                        .append(mAdapter.getItemCount()).toString(), null);
                // Loads more only after a scroll state change, once the last adapter position is
                // fully visible; for example with 10 adapter items, loading starts when position 9
                // is completely on screen.
                if (hasMoreNote) {
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                        loadPage();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);
        netErrorLayout = (Group) findViewById(R.id.net_error_layout);
        findViewById(R.id.net_error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type 4 handlers stop the spinner, so the retry button shows it here first to
                // keep it in step with the new request.
                if(pageType == 4){
                    refreshLayout.setRefreshing(true);
                }
                loadPage();
            }
        });
        emptyStateLayout = findViewById(R.id.empty_state_layout);
        place_holder = (ImageView) findViewById(R.id.place_holder);
        // Each page type takes its id from a different extra; types 2 and 3 need none.
        if (getIntent().hasExtra("page_type")) {
            if (pageType == 0) {
                if (getIntent().hasExtra("topic_uuid")) {
                    topicUUID = getIntent().getStringExtra("topic_uuid");
                }
            } else if (pageType == 1) {
                if (getIntent().hasExtra("everhub_tag")) {
                    topicUUID = getIntent().getStringExtra("everhub_tag");
                }
            }
            else if (pageType == 4) {
                if (getIntent().hasExtra("category_id")) {
                    topicUUID = getIntent().getStringExtra("category_id");
                }
            }

            mAdapter.setTabType(pageType);

            // Types 0, 1 and 4 cannot load without an id. Returning after finish also skips the
            // tracking events and the bus registration below.
            if (pageType != 2 && pageType != 3 && TextUtils.isEmpty(topicUUID)) {
                finish();
                return;
            }
            loadPage();
        } else {
            finish();
            return;
        }
        // Type 3 takes its title from the extra and falls back to a string resource. Type 4 also
        // goes through the else branch, so a category page sends both show_theme and
        // channel_page_show.
        if (pageType == 3) {
            String toolbarTitle = getIntent().getStringExtra("everhub_rec_title");
            title.setText(StringUtils2.isEmpty(toolbarTitle) ? getResources().getString(R.string.popularcontent) : toolbarTitle);
            Tracker.trackEvent("discover", "recommend", "note_more_show", null);
        } else {
            HashMap<String, String> maps = new HashMap<>();
            maps.put("theme_id", topicUUID);
            Tracker.trackEvent("discover", "theme", "show_theme", null, maps);
        }
        if (pageType == 4) {
            // The category title comes straight from the intent, and the response never changes
            // it.
            title.setText(getIntent().getStringExtra("category_title"));
            HashMap<String, String> maps = new HashMap<>();
            maps.put("userid", String.valueOf(getAccount().getUserId()));
            maps.put("channelid", topicUUID);
            maps.put("opentype", "collect");
            Tracker.trackEvent("discover", "channel", "channel_page_show", null, maps);
        }
        // Registered last, so only an activity that passed the extra checks subscribes for count
        // events.
        RxBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent e){
        mAdapter.updateCounter(e.noteGuid, e.mTag, e.mCount);
    }

    private void loadPage() {
        // A request is still in flight, so this call is dropped rather than queued.
        if (loading) {
            return;
        }
        loading = true;
        // Base service URL of the current account; the page-type path below is appended to it.
        String url = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
        String page = null;
        String topicParm = null;
        String quotesParm1 = null;
        String quotesParm2 = null;
        // Types 0 and 1 name their id and cursor parameters here. Types 2, 3 and 4 add theirs
        // directly in the branches further down.
        if (pageType == 0) {
            page = "/third/discovery/client/restful/public/subject/homepage";
            topicParm = "subjectUUID";
            quotesParm1 = "lastSubjectBlogNoteId";
            quotesParm2 = "notePageSize";
        } else if (pageType == 1) {
            topicParm = "tagName";
            Tracker.trackEvent("discover", "shitang_tag", "show_tag_special", null,
                    java.util.Collections.singletonMap("tag_name", topicUUID));
            page = "/third/discovery/client/restful/public/tag/note";
            quotesParm1 = "lastId";
            quotesParm2 = "pageSize";
        }

        else if (pageType == 2) {
            page = "/third/discovery/client/restful/list/notes/rec";
        } else if (pageType == 3) {
            page = "/third/discovery/client/restful/public/hot-blog-note/recommend";
        } else if (pageType == 4) {
            page = "/third/discovery/client/restful/public/category/blog-note";
            topicParm = "categoryId";
        }
        // topic and tag pages need every paging parameter
        if (pageType == 0 || pageType == 1) {
            if (TextUtils.isEmpty(page) || TextUtils.isEmpty(topicParm) || TextUtils.isEmpty(quotesParm1) || TextUtils.isEmpty(quotesParm2)) {
                return;
            }
        }
        ApiRequest builder = AppEventBusHolder.getInstance().newRequest();
        builder.setUrl(url + page);
        // Every type except 3 sends the with-clipper header.
        if (pageType != 3) {
            builder.addHeader("with-clipper", "true");
        }
        // Type 2 sends a fixed page size of 10, and sends the note guid cursor only once a
        // previous page has set it.
        if (pageType == 2) {
            builder.addParam("notePageSize", "10");
            if (!TextUtils.isEmpty(lastNoteId)) {
                builder.addParam("lastNoteGuid", lastNoteId);
            }
        } else if (pageType == 3) {
            // Type 3 paging uses the pagination.* names with a server-issued break token rather
            // than a note id.
            builder.addParam("pagination.pageSize", String.valueOf(10));
            if (!StringUtils2.isEmpty(recPageBreak)) {
                builder.addParam("pagination.pageBreak", recPageBreak);
            }
            builder.addParam("scrollingDisplay", "false");
        } else if (pageType == 4) {
            builder.addParam("pagination.pageSize", String.valueOf(10));
            if (!StringUtils2.isEmpty(categoryPageBreak)) {
                builder.addParam("pagination.pageBreak", categoryPageBreak);
            }
            builder.addParam(topicParm, topicUUID);
            builder.addHeader("auth", getAccount().getAuthToken());
        } else {
            // Reached only by types 0 and 1. The id is URL-encoded here, while type 4 sends its
            // category id unencoded.
            builder.addParam(topicParm, Uri.encode(topicUUID));
            builder.addParam(quotesParm1, lastNoteId);
            builder.addParam(quotesParm2, String.valueOf(10));
        }

        // On the first tag request the fields still hold their defaults, so "0" and "0.0" are
        // sent.
        if (pageType == 1) {
            builder.addParam("lastPublishTime", String.valueOf(lastPublishTime));
            builder.addParam("lastScore", String.valueOf(lastScore));
        }

        builder.execute(new ResponseHandler() {
            @Override
            public void onFailure(int i, String s) {
                LOGGER.info("everhub_config 请求异常：" + s, null);
                loading = false;
                // A failed request shows the retry group, hides the placeholder image and stops
                // any refresh spinner; the notes already shown stay.
                netErrorLayout.setVisibility(View.VISIBLE);
                loading = false;
                place_holder.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int i, String s) {
                // A status other than 200 only releases the loading flag, leaving every view as it
                // was.
                if (i != 200) {
                    loading = false;
                    return;
                }
                try {
                    LOGGER.debug("everhub_config 请求结束：" + s, null);
                    // Type 0: the response name replaces the title, and the header is set only
                    // once, so later pages do not replace it.
                    if (pageType == 0) {
                        Gson gson = new Gson();
                        EverhubTopicListInfo mListInfo = gson.fromJson(s, EverhubTopicListInfo.class);
                        if (mListInfo == null) {
                            return;
                        }
                        TopicHeaderInfo headerInfo = mListInfo.generateTopicHeaderInfo();
                        if (!TextUtils.isEmpty(mListInfo.name)) {
                            title.setText(mListInfo.name);
                        }

                        hasMoreNote = mListInfo.hasMoreNote;
                        mShareInfo = mListInfo.shareInfo;

                        if (headerInfo != null && !mAdapter.hasHeader()) {
                            mAdapter.setHeaderInfo(headerInfo);
                        }


                        if (mListInfo.subjectNoteSnapshots != null && mListInfo.subjectNoteSnapshots.size() > 0) {
                            // The next request continues after the last snapshot's
                            // subjectBlogNoteId.
                            lastNoteId = String.valueOf(mListInfo.subjectNoteSnapshots.get(mListInfo.subjectNoteSnapshots.size() - 1).subjectBlogNoteId);
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        mAdapter.addNotes(mListInfo.subjectNoteSnapshots);
                        mAdapter.setHasMore(mListInfo.hasMoreNote);
                        mAdapter.notifyDataSetChanged();
                        netErrorLayout.setVisibility(View.GONE);
                    } else if (pageType == 1 || pageType == 2) {
                        Gson gson = new Gson();
                        EverhubTagListInfo mTagListInfo = gson.fromJson(s, EverhubTagListInfo.class);
                        if (mTagListInfo == null) {
                            return;
                        }

                        TopicHeaderInfo headerInfo = mTagListInfo.generateTopicHeaderInfo();
                        // Tag pages title themselves with the tag name; for type 2 topicUUID is
                        // null, so the title stays unchanged.
                        if (!TextUtils.isEmpty(topicUUID)) {
                            title.setText(topicUUID);
                        }

                        hasMoreNote = mTagListInfo.hasMoreNote;
                        mShareInfo = mTagListInfo.shareInfo;

                        if (headerInfo != null && !mAdapter.hasHeader()) {
                            mAdapter.setHeaderInfo(headerInfo);
                        }


                        if (mTagListInfo.blogNote != null && mTagListInfo.blogNote.size() > 0) {
                            NoteFeedsItem item = mTagListInfo.blogNote.get(mTagListInfo.blogNote.size() - 1);
                            // Type 2 pages by note guid, while type 1 pages by numeric blog note
                            // id plus publish time and score.
                            if (pageType == 2) {
                                lastNoteId = item.noteGuid;
                            } else {
                                lastNoteId = String.valueOf(item.blogNoteId);
                            }
                            lastPublishTime = item.publishTime;
                            lastScore = item.score;
                        }

                        mAdapter.addNotes(mTagListInfo.blogNote);
                        mAdapter.setHasMore(mTagListInfo.hasMoreNote);
                        mAdapter.notifyDataSetChanged();
                        // Checks the whole accumulated list, not just this page, so an empty later
                        // page does not hide notes already shown.
                        if (mAdapter.isNoteListEmpty()) {
                            emptyStateLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyStateLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        netErrorLayout.setVisibility(View.GONE);

                    } else if (pageType == 3) {
                        Gson gson = new Gson();
                        EverHubRecArticleListInfor mRecArticleListInfor = gson.fromJson(s, EverHubRecArticleListInfor.class);
                        mShareInfo = mRecArticleListInfor.shareInfo;
                        hasMoreNote = mRecArticleListInfor.hasMoreNote;
                        // Type 3 takes hasMoreNote from the server flag and keeps the break token
                        // for the next request.
                        recPageBreak = mRecArticleListInfor.pagination.pageBreak;
                        mAdapter.addNotes(mRecArticleListInfor.blogNote);
                        mAdapter.notifyDataSetChanged();
                        if (mAdapter.isNoteListEmpty()) {
                            emptyStateLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyStateLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        netErrorLayout.setVisibility(View.GONE);

                    } else if (pageType == 4) {
                        Gson gson = new Gson();
                        EverHubRecArticleListInfor mRecArticleListInfor = gson.fromJson(s, EverHubRecArticleListInfor.class);
                        mShareInfo = mRecArticleListInfor.shareInfo;
                        // more pages exist while the server returns a page break
                        hasMoreNote = !TextUtils.isEmpty(mRecArticleListInfor.pagination.pageBreak);
                        categoryPageBreak = mRecArticleListInfor.pagination.pageBreak;
                        mAdapter.addNotes(mRecArticleListInfor.blogNote);
                        mAdapter.setHasMore(hasMoreNote);
                        mAdapter.notifyDataSetChanged();
                        // The category page swaps in its own empty-state image and hint text
                        // before showing the empty layout.
                        if (mAdapter.isNoteListEmpty()) {
                            emptyStateLayout.setVisibility(View.VISIBLE);
                            ImageView image = emptyStateLayout.findViewById(R.id.empty_state_logo);
                            TextView content = emptyStateLayout.findViewById(R.id.empty_state_desc);
                            image.setImageResource(R.drawable.category_note_list_empty_state);
                            content.setText(getString(R.string.everhub_no_category_hint));
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            emptyStateLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        netErrorLayout.setVisibility(View.GONE);

                    }
                    // Shared tail for all page types: releases the flag, hides the placeholder and
                    // ends a pull-to-refresh if one is active.
                    loading = false;
                    place_holder.setVisibility(View.GONE);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }

                } catch (Exception e) {
                    // Any exception while parsing or applying the page is handled like a network
                    // failure: the retry group is shown and the spinner is stopped.
                    e.printStackTrace();
                    loading = false;
                    netErrorLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    return;
                }
            }
        });
    }

    /**
     * Starts page type 1 directly; the tag name also becomes the title once the first page
     * arrives.
     */
    public static void startTagListActivity(Context activity, String everhub_tag) {
        Intent intent = new Intent(activity, EverhubTopicListActivity.class);
        intent.putExtra("everhub_tag", everhub_tag);
        intent.putExtra("page_type", 1);
        activity.startActivity(intent);
    }

    @Nullable
    @Override
    public Bitmap getShareBitmap() {
        // Captures up to three notes, starting at the first row of view type 1. For example, with
        // that row at position 1 and 5 notes, maxCount stays 3 and positions 1 to 3 are captured.
        // With 2 notes, positions 1 to 2 are captured. If no row has type 1, the offset stays 0.
        // An empty list gives no bitmap.
        if(!mAdapter.isNoteListEmpty()){
            int maxCount = 3;
            int fake_header_count = 0;
            boolean shouldSnapShotHeader = true;
            if (mAdapter.getNoteCount() < maxCount) {
                maxCount = mAdapter.getNoteCount();
            }
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.getItemViewType(i) == 1) {
                    fake_header_count = i;
                    break;
                }
            }
            return ShareImageHelper.INSTANCE.captureRecyclerView(recyclerView, fake_header_count, maxCount + fake_header_count - 1, shouldSnapShotHeader);
        }else{
            return null;
        }
    }
}
