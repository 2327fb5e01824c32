/*
 * Reacts to drag moves in the favorite page list. Each moved range marks the fragment for a
 * pending sync, then moves the page in the fragment and through the touch helper callback.
 */
package com.obnevio.ralverix.notebook;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.ralverix.view.RalveRixFavoriteItemTouchHelperCallback;

class FavoriteListAdapterObserver extends RecyclerView.AdapterDataObserver {
    final EverFavoritePageListFragment fragment;

    FavoriteListAdapterObserver(EverFavoritePageListFragment everFavoritePageListFragment) {
        super();
        this.fragment = everFavoritePageListFragment;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
    public void onItemRangeMoved(int i, int i2, int i3) {
        super.onItemRangeMoved(i, i2, i3);
        // Set first, so the fragment already sees a pending sync while both moves run.
        this.fragment.pendingSync = true;
        EverFavoritePageListFragment.movePage(this.fragment, i, i2);
        EverFavoritePageListFragment fragment = this.fragment;
        RalveRixFavoriteItemTouchHelperCallback.moveItem(i, i2, new FavoritePageListUpdater(fragment));
    }
}
