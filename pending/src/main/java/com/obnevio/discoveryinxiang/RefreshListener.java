package com.obnevio.discoveryinxiang;

import androidx.core.view.accessibility.a_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.client.tracker.Tracker;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final RedesignEverHubHomeFragment fragment;

    RefreshListener(RedesignEverHubHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // The refresh event is always tracked. do_refresh is sent only when load-more is enabled.
        Tracker.sendEventWithParams("discover", "shitang", "refresh", null, a_2.e("ver", "2022"));
        // The spinner is switched on explicitly before the feeds reload.
        this.fragment.refreshLayout.setRefreshing(true);
        if (this.fragment.loadMoreEnabled) {
            Tracker.sendEvent(
                    "discover",
                    "do_refresh",
                    "",
                    null
            );
        }
        this.fragment.reloadFeeds();
    }
}
