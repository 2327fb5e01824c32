package com.evernote.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A fragment whose content can be refreshed by pulling it down: it takes the refresh callback of
 * the SwipeRefreshLayout that it sets up.
 */
public interface PullToRefreshSupport extends SwipeRefreshLayout.OnRefreshListener {
}
