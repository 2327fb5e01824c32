/*
 * Shows the account's feature-discovery cards in a staggered grid with one or two columns.
 * onCreateView builds the list, padding and spacing. onActivityCreated and onConfigurationChanged
 * set the column count from the screen width. onStart reloads the cards from MessageManager each
 * time the screen becomes visible.
 */
package com.evernote.messages;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.GoogleDriveAuth;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.R;
import logging2.Logger2;

public class ExploreEvernoteFragment extends EvernoteFragment {
    protected static final Logger2 log = Logger2.forClass(ExploreEvernoteFragment.class);
    private MessageCardAdapter messageAdapter;
    /**
     * Minimum card width in pixels, read from resources in onCreateView; it decides the column
     * count.
     */
    private int minCardWidth;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Uses one column when the screen width is at most twice the minimum card width, otherwise
     * two. For example, with a 300px minimum, a 600px screen gets 1 column and 720px gets 2. The
     * layout manager is attached to the list only here, so it does nothing before the view exists.
     */
    private void updateSpanCount() {
        if (this.recyclerView != null) {
            int i = this.mActivity.getResources().getDisplayMetrics().widthPixels <= this.minCardWidth * 2 ? 1 : 2;
            this.layoutManager.setSpanCount(i);
            this.recyclerView.setLayoutManager(this.layoutManager);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        updateSpanCount();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        log.debug("onActivityResult - requestCode = " + i + "; resultCode = " + i2, null);
        GoogleDriveAuth.onActivityResult(i, i2, intent);
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateSpanCount();
        // Assumes onCreateView has already run; after the column count changes, the list jumps
        // back to the first card.
        this.recyclerView.scrollToPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.explore_evernote_activity, viewGroup, false);
        Toolbar toolbar = (Toolbar) inflate.findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        setToolbarTitle(this.mActivity.getString(R.string.explore_evernote));
        Resources resources = this.mActivity.getResources();
        this.minCardWidth = resources.getDimensionPixelSize(R.dimen.message_card_min_width);
        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.message_card_margin_top);
        int dimensionPixelSize2 = resources.getDimensionPixelSize(R.dimen.message_card_margin_sides);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.scroll_view);
        this.recyclerView = recyclerView;
        recyclerView.setBackgroundResource(R.drawable.card_grey_divider);
        // Left and top padding plus the right and bottom offset that SpacingDecoration adds to
        // every card give an equal margin on all sides of each card.
        this.recyclerView.setPadding(dimensionPixelSize2, dimensionPixelSize, 0, 0);
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.addItemDecoration(new SpacingDecoration(dimensionPixelSize2, dimensionPixelSize));
        // Starts with one vertical column; updateSpanCount replaces the span count later. Gap
        // strategy 0 turns off the reshuffling of items to fill gaps.
        this.layoutManager = new StaggeredGridLayoutManager(1, 1);
        this.layoutManager.setGapStrategy(0);
        this.messageAdapter = new MessageCardAdapter(this.mActivity);
        this.recyclerView.setAdapter(this.messageAdapter);
        Tracker.trackPageView("/exploreEvernote");
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so cards changed elsewhere are refetched and the whole list is
        // redrawn.
        this.messageAdapter.setAccountAndCards(getAccount().getAccountInfo(), MessageManager.getInstance().getFeatureDiscoveryCards(this.mActivity, getAccount()));
        this.messageAdapter.notifyDataSetChanged();
    }

    @Override
    public String getScreenName() {
        return "ExploreEvernote";
    }

    @Override
    public int getDialogId() {
        return 3675;
    }

    @Override
    protected String getFragmentName() {
        return "ExploreEvernoteFragment";
    }

    /**
     * Adds the side margin to the right and the vertical margin below each item; the matching left
     * and top space comes from the list padding.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int sideMargin;
        private int verticalMargin;

        public SpacingDecoration(int i, int i2) {
            this.sideMargin = i;
            this.verticalMargin = i2;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            rect.right = this.sideMargin;
            rect.bottom = this.verticalMargin;
        }
    }
}
