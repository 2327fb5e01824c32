/*
 * Shows a paged list of wallet orders. The first page arrives as a parcelable in the launching
 * intent, and later pages are fetched ten at a time from the orders list endpoint. onCreate fills
 * the adapter with the passed page and then calls loadNextPage once. It calls it again whenever a
 * scroll leaves the adapter's last item visible. The scroll listener and the network callbacks
 * share the loading and reachedEnd flags and pageNumber, so only one request is outstanding at a
 * time and fetching stops after a page comes back empty or missing.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.CommonUtils;
import httprequest.ApiRequest;
import app.net.callback.ResponseHandler;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareHelper;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.R;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;
import com.obnevio.wallet.request.reply.model.Order;
import device.DeviceInfo;

import java.util.List;

public class WalletOrderHistoryActivity extends EvernoteFragmentActivity {

    private RecyclerView orderRecyclerView;
    private WalletItemAdapter orderAdapter;
    /**
     * Next page to request. It counts from 1 and is raised once for the page supplied by the
     * intent, so the first network request normally asks for page 2.
     */
    private int pageNumber = 1;
    /**
     * True while a list request is outstanding. Both callbacks clear it, so after a failed request
     * the next scroll to the bottom can try again.
     */
    private boolean loading;
    /**
     * Set from each reply and true once a page comes back null or empty. After that, scrolling no
     * longer calls loadNextPage and loadNextPage itself returns at once.
     */
    private boolean reachedEnd;
    private LinearLayoutManager layoutManager;
    private int itemSpacing;

    //region static methods

    public static void start(Context context, ListOrdersReply orders) {
        // The reply goes into a nested Bundle under BUNDLE_KEY and FIRST_PAGE_ORDER_DATA, and
        // onCreate reads it back with the same two keys, so these names must change together.
        Intent intent = new Intent(context, WalletOrderHistoryActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable( "FIRST_PAGE_ORDER_DATA", orders);
        intent.putExtra("BUNDLE_KEY", bundle);

        context.startActivity(intent);

        Tracker.trackEvent("wallet", "all_records", "click", null);
    }

    //endregion

    //region private methods

    private void loadNextPage() {
        // Drops calls while a request is pending or after the last page, so repeated scroll events
        // at the bottom of the list don't send duplicate requests.
        if (loading || reachedEnd) {
            return;
        }

        loading = true;

        // Starts empty so the request is still built and sent when the account token can't be
        // read; that failure is only logged.
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }

        ListOrdersRequest payload = new ListOrdersRequest();
        // pageNumber starts at 1 and grows by one only after a page arrives, so a failed
        // request asks for the same page again.
        payload.commonParams.pageNumber = pageNumber;
        payload.commonParams.pageSize = 10;

        // The token travels in an auth-token header, and the body is the Gson JSON of the payload,
        // sent with the JSON flag set.
        ApiRequest request = ShareHelper.createAuthRequest("auth-token", authToken);
        request.addHeader("User-Agent", DeviceInfo.getUserAgent());
        String base = getAccount().getInfo().getServiceUrl();
        String url = base + "/third/wallet/orders/v1/list";
        request.setUrl(url);
        request.setJson(true);
        String json = new Gson().toJson(payload, ListOrdersRequest.class);
        request.setBody(json);

        request.execute(new ResponseHandler() {
            @Override
            public void onFailure(int i, String s) {
                loading = false;
            }

            @Override
            public void onSuccess(int i, String s) {

                loading = false;

                Gson gson = new Gson();
                ListOrdersReply reply = gson.fromJson(s, ListOrdersReply.class);
                ListOrdersReply json = Primitives.wrap(ListOrdersReply.class).cast(reply);


                // An empty list sets reachedEnd but still continues below, inserting zero rows and
                // advancing pageNumber; only a null list returns early.
                reachedEnd = json.orders == null || json.orders.isEmpty();
                if (json.orders == null) {
                    return;
                }

                // The count is read before adding, so the insert notification covers just the new
                // rows. With 10 rows present and 10 orders received, it reports 10 rows starting
                // at position 10.
                int itemCount = orderAdapter.getItemCount();
                int itemAddedCount = json.orders.size();

                orderAdapter.addItems(json.orders, 1);
                orderAdapter.notifyItemRangeInserted(itemCount, itemAddedCount);

                pageNumber += 1;
            }
        });
    }


    //endregion

    //region life cycle

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_order_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderRecyclerView = findViewById(R.id.order_history_rv);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletOrderHistoryActivity.this.onBackPressed();
            }
        });

        layoutManager = new LinearLayoutManager(WalletOrderHistoryActivity.this);
        orderRecyclerView.setLayoutManager(layoutManager);

        orderAdapter = new WalletItemAdapter();
        orderRecyclerView.setAdapter(orderAdapter);

        itemSpacing = CommonUtils.dpToPx(this, 6);

        // 设置 rv item 的 offset
        orderRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // itemSpacing is 6 dp in pixels, used for top and bottom and doubled for the
                // sides. Two neighbouring cards therefore sit 12 dp apart, and each card is inset
                // 12 dp from the left and right edges.
                outRect.top = itemSpacing;
                outRect.bottom = itemSpacing;

                outRect.left = itemSpacing * 2;
                outRect.right = itemSpacing * 2;
            }
        });

        orderAdapter.setShowHeader(false);
        orderAdapter.setShowFooter(false);

        // 第一页数据从 activity 传参数过来，不用和 gateway 交互。从下一页开始再和 gateway 交互

        // 获取传参里面的展示内容
        Intent intent = getIntent();

        // Reads the page placed by start. If the reply is null, nothing is added and pageNumber
        // stays 1, so the first network request fetches page 1.
        Bundle bundle = intent.getBundleExtra("BUNDLE_KEY");
        ListOrdersReply orders = bundle.getParcelable("FIRST_PAGE_ORDER_DATA");

        if (orders != null) {
            List<Order> orderList = orders.orders;
            orderAdapter.addItems( orderList, 1);
            orderAdapter.notifyDataSetChanged();
            // The page passed in counts as page 1, so pagination continues from page 2.
            pageNumber += 1;
        }


        // 设置RV 列表的滚动事件，滚动到底部时去 gateway 取数据
        orderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // reachedEnd
                if (reachedEnd) {
                    return;
                }

                // Loads only when the last visible position is the adapter's final one. For
                // example, with 20 items, position 19 must be on screen.
                int itemCount = orderAdapter.getItemCount();
                int lastPosition = layoutManager.findLastVisibleItemPosition();

                if (lastPosition != itemCount - 1) {
                    return;
                }

                loadNextPage();
            }
        });

        // Requests the next page immediately, without waiting for a scroll event.
        loadNextPage();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    //endregion
}
