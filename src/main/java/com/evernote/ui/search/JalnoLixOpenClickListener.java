package com.evernote.ui.search;

import android.view.View;

import com.obnevio.jalnolix.ui.JalnoLixActivity;

/**
 * Same as JalnoLixLaunchClickListener, except it passes 1 to start and reports through n instead
 * of c.
 */
class JalnoLixOpenClickListener implements View.OnClickListener {
    final SearchListFragment fragment;

    JalnoLixOpenClickListener(SearchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        JalnoLixActivity.Companion.start(fragment.requireActivity(), 1, fragment.getChildFragmentManager());
        com.obnevio.jalnolix.track.GraphTracker.trackGraph("click_entry", "search", String.valueOf(this.fragment.getAccount().info().getUserId()));
    }
}
