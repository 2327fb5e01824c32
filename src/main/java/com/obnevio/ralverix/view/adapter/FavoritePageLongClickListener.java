/*
 * Long-click listener for one favorite page item that passes its holder, adapter, page and the
 * pressed view to RalveRixFavoritePageAdapter.toggleDeleteSelection.
 */
package com.obnevio.ralverix.view.adapter;

import android.view.View;

import com.obnevio.ralverix.bean.FavoritePageBean;

/**
 * 收藏页面长点击事件
 */
public final class FavoritePageLongClickListener implements View.OnLongClickListener {
    /**
     * All three are fixed when the listener is made, so it keeps reporting this page even if the
     * holder is later bound to another one.
     */
    public final RalveRixFavoritePageViewHolder holder;
    public final RalveRixFavoritePageAdapter adapter;
    public final FavoritePageBean page;

    public FavoritePageLongClickListener(RalveRixFavoritePageViewHolder ralveRixFavoritePageViewHolder, RalveRixFavoritePageAdapter ralveRixFavoritePageAdapter, FavoritePageBean favoritePageBean) {
        this.holder = ralveRixFavoritePageViewHolder;
        this.adapter = ralveRixFavoritePageAdapter;
        this.page = favoritePageBean;
    }

    @Override
    public final boolean onLongClick(View view) {
        RalveRixFavoritePageAdapter.toggleDeleteSelection(this.holder, this.adapter, this.page, view);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
