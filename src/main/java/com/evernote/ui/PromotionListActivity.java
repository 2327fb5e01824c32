package com.evernote.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.helper.PromotionAdapter;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

import promotion.PromotionInfo;
import rpc.MarketingPromotion;

/**
 * The perk list ("promotions" on the mine page): the user store's marketing promotions, with the
 * config's top banner first when promotions are on (PromotionFetchTask), each a card that opens its
 * link (PromotionAdapter). The list is fetched off the main thread and reported through
 * {@link #handler}: 1 the list is there, 2 it failed or is empty, 3 it was refreshed.
 */
public class PromotionListActivity extends EvernoteFragmentActivity {

    static final int MSG_LOADED = 1;
    static final int MSG_FAILED = 2;
    static final int MSG_UPDATED = 3;

    /** Written by PromotionFetchTask on its thread, read here on the main thread. */
    volatile List<MarketingPromotion> promotionList;

    final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing() || isDestroyed()) {
                return true;
            }
            switch (msg.what) {
                case MSG_LOADED:
                case MSG_UPDATED:
                    showPromotions();
                    return true;
                case MSG_FAILED:
                    showEmpty();
                    return true;
                default:
                    return false;
            }
        }
    });

    private RecyclerView listView;
    private View emptyView;
    private View loadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promotion_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = findViewById(R.id.promotion_list);
        emptyView = findViewById(R.id.promotion_list_empty);
        loadingView = findViewById(R.id.promotion_list_loading);
        listView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.promotion_list_close).setOnClickListener(new PromotionCloseListener(this));
        new Thread(new PromotionFetchTask(this), "PromotionFetchTask").start();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /** Shows the fetched promotions; an empty or missing list shows the empty text instead. */
    private void showPromotions() {
        List<MarketingPromotion> promotions = promotionList;
        if (promotions == null || promotions.isEmpty()) {
            showEmpty();
            return;
        }
        List<PromotionInfo> items = new ArrayList<>(promotions.size());
        for (MarketingPromotion promotion : new ArrayList<>(promotions)) {
            if (promotion != null) {
                items.add(PromotionInfo.from(this, promotion));
            }
        }
        listView.setAdapter(new PromotionAdapter(items, this));
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
