/*
 * Shows a user's transcription duration packages and trade history as two swipeable pages, each a
 * RecyclerView built in code and filled page by page from a POST endpoint. The
 * "extra_only_show_invalid" intent flag switches to a single-page mode that lists only inactive
 * duration packages and hides the tabs. Each list loads its first page in onCreate and the next
 * page whenever its last item becomes visible. A per-list loading flag blocks overlapping
 * requests, an ended flag stops requests after an empty page, and a saved page token carries the
 * position between calls. Tab clicks and page swipes both go through onPageSelected to move the
 * indicator, recolour the tabs, and reset the shared empty-state group.
 */
package com.obnevio.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.ce.formdialogrequest.ViewClickDispatcher;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.ActionClickListener3;
import com.evernote.engine.gnome.DialogClickListener;
import com.evernote.engine.gnome.NavigationClickListener2;
import com.evernote.share.ShareHelper;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.R;
import com.obnevio.wallet.request.reply.model.RequestType;
import com.obnevio.wallet.request.transcirption.PurchasedDurationPacketListReply;
import com.obnevio.wallet.request.transcirption.TradeListReply;
import com.obnevio.wallet.request.transcirption.TransListRequest;
import app.net.callback.ResponseHandler;
import device.DeviceInfo;
import app.helper.CommonUtils;
import httprequest.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class TranscriptionHistoryActivity extends EvernoteFragmentActivity implements ViewPager.OnPageChangeListener {
    public static final int DEFAULT_VALUE = 0;
    private ViewPager pager;
    private PageAdapter pagerAdapter;
    private RecyclerView durationList, historyList;
    private TextView durationTab, historyTab, invalidTip;
    private View indicator;
    private Group emptyGroup;

    /**
     * Twelve dp in pixels; the item decoration uses it for the gaps between list items.
     */
    private int padding;
    /**
     * Server cursors for the next page; null before the first reply, and replaced by each
     * successful reply's pageToken.
     */
    private String durationPageToken, historyPageToken;
    /**
     * The loading flags are true while a request is in flight, the ended flags turn true after a
     * page with no items, and onlyInvalid comes from the intent and is fixed for the activity's
     * life.
     */
    private boolean durationLoading, historyLoading, onlyInvalid, durationEnded, historyEnded;
    private LinearLayoutManager durationLayoutManager, historyLayoutManager;
    private WalletItemAdapter durationAdapter, historyAdapter;

    /**
     * setCurrentItem also fires onPageSelected when the page actually changes, so the show method
     * is called directly only when the page is already current.
     */
    public static void onHistoryTabClick(TranscriptionHistoryActivity activity, View view) {
        if (activity.pager.getCurrentItem() == 1) {
            activity.showHistoryTab();
        } else {
            activity.pager.setCurrentItem(1);
        }
    }

    /**
     * Mirrors onHistoryTabClick for page 0: if the page is already current, its show method is
     * called directly; otherwise setCurrentItem lets onPageSelected do it.
     */
    public static void onDurationTabClick(TranscriptionHistoryActivity activity, View view) {
        if (activity.pager.getCurrentItem() == 0) {
            activity.showDurationTab();
        } else {
            activity.pager.setCurrentItem(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transcription_history;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // In onlyInvalid mode, the history list, adapter and scroll listener are never set up, so
        // historyAdapter stays null and the pager holds only page 0.
        onlyInvalid = intent.getBooleanExtra("extra_only_show_invalid", false);
        padding = CommonUtils.dpToPx(this, 12);
        durationList = new RecyclerView(this);
        durationList.setBackgroundColor(getResources().getColor(R.color.yxcommon_day_fffcfcfc));
        historyList = new RecyclerView(this);
        historyList.setBackgroundColor(getResources().getColor(R.color.yxcommon_day_fffcfcfc));
        durationLayoutManager = new LinearLayoutManager(this);
        historyLayoutManager = new LinearLayoutManager(this);
        indicator = findViewById(R.id.indicator);
        emptyGroup = (Group) findViewById(R.id.empty_state_group);
        invalidTip = (TextView) findViewById(R.id.invalid_transcription);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(onlyInvalid ? R.string.invalid_duration_package : R.string.transciption_details);


        // One decoration is shared by both lists: every item gets padding below, and the first
        // also gets it above, so the top edge and every gap are the same size.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) { // the first item also gets spacing above it
                    outRect.top = outRect.bottom = padding;
                } else {
                    outRect.bottom = padding;
                }
            }
        };

        durationList.addItemDecoration(itemDecoration);
        durationAdapter = new WalletItemAdapter();
        durationList.setAdapter(durationAdapter);
        durationList.setLayoutManager(durationLayoutManager);
        durationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more once the last adapter item is on screen; loadDurationPage's loading
                // flag makes repeated scroll events during a request harmless, and durationEnded
                // stops requests after an empty page.
                if (!durationEnded && durationLayoutManager.findLastVisibleItemPosition() == durationAdapter.getItemCount() - 1) {
                    loadDurationPage();
                }
            }
        });

        if (!onlyInvalid) {
            historyList.addItemDecoration(itemDecoration);
            historyAdapter = new WalletItemAdapter();
            historyList.setAdapter(historyAdapter);
            historyList.setLayoutManager(historyLayoutManager);
            historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (!historyEnded && historyLayoutManager.findLastVisibleItemPosition() == historyAdapter.getItemCount() - 1) {
                        loadHistoryPage();
                    }
                }
            });
        }

        pager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new PageAdapter();
        // Page 0 is always the duration list and page 1 the history list, which onPageSelected and
        // the tab handlers rely on.
        pagerAdapter.pageViews.add(durationList);
        if (!onlyInvalid) {
            pagerAdapter.pageViews.add(historyList);
        }
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        pager.addOnPageChangeListener(this);
        durationTab = (TextView) findViewById(R.id.transcription_dur);
        historyTab = (TextView) findViewById(R.id.transcription_history);
        TextView transactionHistory = (TextView) findViewById(R.id.transaction_history);

        // In onlyInvalid mode, the tabs, indicator, transaction-history link and invalid tip are
        // all hidden, so no page switching is offered.
        if (onlyInvalid) {
            durationTab.setVisibility(View.GONE);
            historyTab.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            transactionHistory.setVisibility(View.GONE);
            invalidTip.setVisibility(View.GONE);
        } else {
            durationTab.setOnClickListener(new NavigationClickListener2(this, 12));
            historyTab.setOnClickListener(new ActionClickListener3(this, 10));
            transactionHistory.setOnClickListener(new ViewClickDispatcher(this, 8));
            invalidTip.setOnClickListener(new DialogClickListener(this, 12));
        }


        findViewById(R.id.back_button).setOnClickListener(new app.ui.ViewClickDispatcher(this, 14));

        // Both first pages are requested together, so the history list is filled before its tab is
        // shown; the empty-state group is first set by these callbacks.
        loadDurationPage();
        if (!onlyInvalid) {
            loadHistoryPage();
        }
        Tracker.trackEvent("transcriptions_details", "page", "show", null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the pager as a page-change listener.
        pager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            showDurationTab();
        } else {
            showHistoryTab();
        }
    }

    private void showDurationTab() {
        // The invalid-package tip is shown only on the duration tab, and never in onlyInvalid
        // mode.
        invalidTip.setVisibility(onlyInvalid ? View.GONE :View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) indicator.getLayoutParams();
        // A bias of 0 moves the indicator to the start of its constraints, under the duration tab;
        // showHistoryTab uses 1 to move it to the end.
        params.horizontalBias = 0;
        indicator.setLayoutParams(params);

        durationTab.setTextColor(Color.parseColor("#00B548"));
        historyTab.setTextColor(Color.parseColor("#97A0B1"));
        // The empty-state group is shared by both pages, so it is recomputed for the visible tab
        // on each switch. The duration load callback also sets it from its own adapter, whichever
        // tab is showing; the history one does so only while the history tab is shown.
        if (durationAdapter.getItemCount() == 0) {
            emptyGroup.setVisibility(View.VISIBLE);
        } else {
            emptyGroup.setVisibility(View.GONE);
        }
        // Logged on every switch to this tab, including swipes.
        Tracker.trackEvent("transcriptions_details", "quota", "click", null);
    }

    private void showHistoryTab() {
        invalidTip.setVisibility(View.GONE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) indicator.getLayoutParams();
        params.horizontalBias = 1;
        indicator.setLayoutParams(params);

        durationTab.setTextColor(Color.parseColor("#97A0B1"));
        historyTab.setTextColor(Color.parseColor("#00B548"));
        // Runs only when page 1 exists, so historyAdapter has been created.
        if (historyAdapter.getItemCount() == 0) {
            emptyGroup.setVisibility(View.VISIBLE);
        } else {
            emptyGroup.setVisibility(View.GONE);
        }

        Tracker.trackEvent("transcriptions_details", "history", "click", null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private static class PageAdapter extends PagerAdapter {
        /**
         * The page views are created by the activity and kept for the adapter's lifetime.
         */
        List<View> pageViews;

        PageAdapter() {
            pageViews = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container , int position) {
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    private void loadDurationPage() {
        if (durationLoading) {
            return;
        }
        // Set before the request is built and cleared in every callback branch, so only one
        // duration request runs at a time.
        durationLoading = true;
        String authToken;
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
            // If reading the current account's token throws, the error is logged and the request
            // is still sent, with an empty token.
            authToken = "";
        }
        TransListRequest request = new TransListRequest();
        request.pageSize = 20;
        request.requestType = RequestType.YX_CLIENT.ordinal();
        // On the first call, the token is null; a default Gson leaves null fields out of the JSON
        // body.
        request.pageToken = durationPageToken;
        // The normal view asks for active packages, and the onlyInvalid view asks for inactive
        // ones.
        request.active = !onlyInvalid;

        ApiRequest requestApi = ShareHelper.createAuthRequest("auth", authToken);
        requestApi.addHeader("User-Agent", DeviceInfo.getUserAgent());
        requestApi.setUrl(getAccount().getInfo().getServiceUrl() + "/third/voice/api/voice/purchasedDurationPacketListV2");
        requestApi.setJson(true);
        Gson gson = new Gson();
        String bodyJson = gson.toJson(request, TransListRequest.class);
        requestApi.setBody(bodyJson);
        requestApi.execute(new ResponseHandler() {
            @Override
            public void onFailure(int code, String responseBody) {
                // Only the loading flag is cleared, so the token and the ended flag are kept and a
                // later scroll retries the same page.
                durationLoading = false;
            }

            @Override
            public void onSuccess(int code, String responseBody) {
                PurchasedDurationPacketListReply reply =
                        Primitives.wrap(PurchasedDurationPacketListReply.class).cast(new Gson().fromJson(responseBody, PurchasedDurationPacketListReply.class));
                if (reply != null && reply.data != null) {
                    if (reply.data.isEmpty()) {
                        // An empty page marks the list as finished, and the scroll listener stops
                        // requesting more.
                        durationEnded = true;
                    } else {
                        durationAdapter.addItems(reply.data, 2);
                        durationAdapter.notifyDataSetChanged();
                    }
                    // This runs whichever tab is showing, so the group reflects the duration list
                    // even while the history tab is visible.
                    emptyGroup.setVisibility(durationAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    // The new token is stored only after a reply with data, so a null reply or
                    // null data leaves the cursor where it was.
                    durationPageToken = reply.pageToken;
                    durationLoading = false;
                } else {
                    durationLoading = false;
                }
            }
        });
    }

    private void loadHistoryPage() {
        if (historyLoading) {
            return;
        }
        historyLoading = true;
        String authToken;
        try {
            authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
            authToken = "";
        }
        // Built like the duration request except that active is not set, and the request goes to
        // the tradeList endpoint.
        TransListRequest request = new TransListRequest();
        request.pageSize = 20;
        request.requestType = RequestType.YX_CLIENT.ordinal();
        request.pageToken = historyPageToken;

        ApiRequest requestApi = ShareHelper.createAuthRequest("auth", authToken);
        requestApi.addHeader("User-Agent", DeviceInfo.getUserAgent());
        requestApi.setUrl(getAccount().getInfo().getServiceUrl() + "/third/voice/api/voice/tradeList");
        requestApi.setJson(true);

        Gson gson = new Gson();
        String bodyJson = gson.toJson(request, TransListRequest.class);
        requestApi.setBody(bodyJson);
        requestApi.execute(new ResponseHandler() {
            @Override
            public void onFailure(int code, String responseBody) {
                historyLoading = false;
            }

            @Override
            public void onSuccess(int code, String responseBody) {
                TradeListReply reply =
                        Primitives.wrap(TradeListReply.class)
                                .cast(new Gson().fromJson(responseBody, TradeListReply.class));
                if (reply != null && reply.data != null) {
                    if (reply.data.isEmpty()) {
                        historyEnded = true;
                    } else {
                        // New trades are appended after the items already loaded, and the whole
                        // adapter is refreshed.
                        historyAdapter.addItems(reply.data, 3);
                        historyAdapter.notifyDataSetChanged();
                    }
                    // The empty-state group is shared, so it is only changed while the history
                    // page is the one on screen.
                    if (pager.getCurrentItem() == 1) {
                        emptyGroup.setVisibility(historyAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                    historyPageToken = reply.pageToken;
                    historyLoading = false;
                } else {
                    // A null reply or null data only clears the flag, so the next scroll sends the
                    // same page token again.
                    historyLoading = false;
                }
            }
        });
    }
}
