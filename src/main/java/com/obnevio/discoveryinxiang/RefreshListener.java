/*
 * Swipe-to-refresh handler for the redesigned home fragment. It logs a refresh event, keeps the
 * spinner showing, logs an extra event when load-more is enabled, and then asks the fragment to
 * reload its feeds.
 */
package com.obnevio.discoveryinxiang;

import java.util.HashMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.client.tracker.Tracker;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final RedesignEverHubHomeFragment fragment;

    RefreshListener(RedesignEverHubHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ver", "2022");
        Tracker.trackEvent("discover", "shitang", "refresh", null, params);
        // Turns the spinner on before reloadFeeds starts, so the indicator is visible during the
        // reload.
        this.fragment.refreshLayout.setRefreshing(true);
        if (this.fragment.loadMoreEnabled) {
            Tracker.trackEvent(
                    "discover",
                    "do_refresh",
                    "",
                    null
            );
        }
        this.fragment.reloadFeeds();
    }
}
