/*
 * RecyclerView counterpart of the list scroll hook: on every onScrolled, after the base call, it
 * notifies HomeRefreshLayout.onContentScrolled, while state changes go only to the base class and
 * reach no outside listener.
 */
package com.obnevio.home.view;

import androidx.recyclerview.widget.RecyclerView;

class HomeRecyclerScrollListener extends RecyclerView.OnScrollListener {

    final HomeRefreshLayout refreshLayout;

    HomeRecyclerScrollListener(final HomeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);
        HomeRefreshLayout.onContentScrolled(refreshLayout);
    }
}
