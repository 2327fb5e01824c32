/*
 * Paged list of shared notes for one category: the category id and title come from the launching
 * Intent, and loadCategoryNotes requests pages of 10 from the account's service URL. It uses the
 * guid of the last note received as the cursor for the next page. The first successful page
 * replaces the adapter's data and later pages are appended, while the mLoading flag keeps at most
 * one request in flight. The screen registers with RxBus in onCreate and unregisters in onDestroy,
 * so count events reach refreshSavedCounts only during that span.
 */
package com.obnevio.discoveryinxiang;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import interceptor.AppEventBusHolder;

import httprequest.ApiRequest;

import app.net.callback.ResponseHandler;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.Primitives;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.adapter.EverHubNoteAggregationAdapter;
import com.obnevio.rxbus.RxBusSubscribe;

import com.obnevio.rxbus.RxBus;

public class EverHubNoteAggregationActivity extends EvernoteActivity {
    private TextView mTitleView;
    /**
     * 错误的提示所在布局
     */
    private Group mErrorLayout;

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * 内容列表
     */
    private RecyclerView mRecyclerView;

    LinearLayoutManager mLayoutManager;

    EverHubNoteAggregationAdapter mAdapter;

    private RecyclerView.OnScrollListener mScrollListener;

    /**
     * Paging cursor. An empty value means no page has been shown yet, which decides both setData
     * versus addData and whether a failure shows the error layout.
     */
    String mLastNoteGuid = "";

    /**
     * Defaults to 0 when the Intent or the extra is missing, and is sent to the server as-is.
     */
    private int mCategoryId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_aggregation);
        mCategoryId = getIntent() != null ? getIntent().getIntExtra("title_id", 0) : 0;
        mTitleView = findViewById(R.id.title);
        mErrorLayout = findViewById(R.id.net_error_layout);
        // Falls back to an empty title; a later response may replace it with the server's category
        // name.
        String titleStr = getIntent() != null && !StringUtils2.isEmpty(getIntent().getStringExtra("title_name")) ?
                getIntent().getStringExtra("title_name") : "";
        mTitleView.setText(titleStr);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh);

        mRecyclerView = findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives the layout manager, and onConfigurationChanged later asks it to
        // rebind all rows.
        mAdapter = new EverHubNoteAggregationAdapter(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // 设置重试
        this.findViewById(R.id.net_error_btn).setOnClickListener(new ExportClickListener(this));
        this.findViewById(R.id.back).setOnClickListener(new FinishClickListener(this));

        mRefreshLayout.setOnRefreshListener(new AllDayCheckListener(this));
        mScrollListener = new LoadMoreScrollListener(this);
        mRecyclerView.addOnScrollListener(mScrollListener);
        loadCategoryNotes();
        RxBus.getDefault().register(this);
        // Records a display event each time onCreate runs, including when the activity is
        // recreated.
        Tracker.trackEvent("discover","shitang","show_notecategory",null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so no bus events are delivered after destruction.
        RxBus.getDefault().unregister(this);
    }

    /**
     * True while a request is outstanding. Both callbacks reset it on every path, including a
     * parse failure.
     */
    private boolean mLoading = false;

    /**
     * 加载更多notes
     */
    final void loadCategoryNotes() {
        // A call made while a request is running is dropped, not queued.
        if (mLoading) {
            return;
        }
        mLoading = true;
        // Removing before adding keeps exactly one copy of the scroll listener attached, and
        // re-attaches it if an earlier last page removed it.
        mRecyclerView.removeOnScrollListener(mScrollListener);
        mRecyclerView.addOnScrollListener(mScrollListener);
        mRefreshLayout.setRefreshing(true);

        // Only the token lookup is guarded. An exception there leaves the token empty, and that
        // empty value is still sent in the header and the cookie.
        String url = AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl() +
                "/third/discovery/client/restful/public/category/page";
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken();
        } catch (Exception ignore) {

        }
        ApiRequest request = AppEventBusHolder.getInstance().newRequest();
        request.url(url);
        // The token is sent both as an auth header and as an auth cookie.
        request.addHeader("auth", authToken);
        request.addHeader("with-clipper", "true");
        request.addHeader("Cookie", "auth=" + authToken);
        // Empty on the first call, which asks for the first page; the page size is fixed at 10.
        request.addParam("lastBlogNoteGuid", mLastNoteGuid);
        request.addParam("cateGoryId", String.valueOf(mCategoryId));
        request.addParam("notePageSize", String.valueOf(10));
        request.tag(EverHubNoteAggregationActivity.class);
        request.execute(new ResponseHandler() {
            @Override
            public void onFailure(final int httpCode, final String error) {
                // A failed later page keeps the notes already shown. Only when nothing has loaded
                // yet is the list replaced by the error layout.
                mLoading = false;
                mRefreshLayout.setRefreshing(false);
                if (TextUtils.isEmpty(mLastNoteGuid)) {
                    mRecyclerView.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(final int httpCode, final String body) {
                Gson gson = new Gson();
                Object json;
                try {
                    // A body that fails to parse ends the load quietly: the spinner stops, but no
                    // error layout appears.
                    json = gson.fromJson(body, NoteAggregationModel.class);
                } catch (JsonParseException e) {
                    mRefreshLayout.setRefreshing(false);
                    mLoading = false;
                    return;
                }
                // Primitives.wrap returns a non-primitive class unchanged, so this is a checked
                // cast to NoteAggregationModel.
                NoteAggregationModel daoModel = Primitives.wrap(NoteAggregationModel.class).cast(json);
                // A null model or an empty note list changes only the spinner and the loading
                // flag, so hasMore is not updated and the scroll listener stays attached.
                if (daoModel != null && null != daoModel.categoryNoteSnapshotReply && !daoModel.categoryNoteSnapshotReply.isEmpty()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                    // The server's category name replaces the title only when it is non-empty and
                    // differs from the trimmed current title.
                    if (!StringUtils2.isEmpty(daoModel.categoryName) && !daoModel.categoryName.equals(mTitleView.getText().toString().trim())) {
                        mTitleView.setText(daoModel.categoryName);
                    }
                    // On the last page, the scroll listener is removed so scrolling no longer
                    // triggers requests, and the adapter is told through setHasMore.
                    if (!daoModel.hasMoreNote) {
                        mRecyclerView.removeOnScrollListener(mScrollListener);
                    }
                    mAdapter.setHasMore(daoModel.hasMoreNote);
                    // For example, on the first call the cursor is empty, so setData is used; the
                    // cursor then becomes the last note's guid, and the next call uses addData.
                    if (StringUtils2.isEmpty(mLastNoteGuid)) {
                        mAdapter.setData(daoModel);
                    } else {
                        mAdapter.addData(daoModel);
                    }
                    // The cursor advances only when the last entry in the returned list is
                    // non-null; otherwise the next request repeats the previous cursor.
                    if (daoModel.categoryNoteSnapshotReply.size() - 1 >= 0 && daoModel.categoryNoteSnapshotReply.get(daoModel.categoryNoteSnapshotReply.size() - 1) != null) {
                        mLastNoteGuid = daoModel.categoryNoteSnapshotReply.get(daoModel.categoryNoteSnapshotReply.size() - 1).noteGuid;
                    }


                }
                mRefreshLayout.setRefreshing(false);
                mLoading = false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row so the rows are redrawn for the new configuration.
        mAdapter.notifyDataSetChanged();
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        if(mAdapter != null){
            mAdapter.updateCounts(event);
        }
    }
}
