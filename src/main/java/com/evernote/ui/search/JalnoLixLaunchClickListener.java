/*
 * On click, starts JalnoLixActivity with the value 2 and the fragment's child fragment manager,
 * then reports a click_entry event for search, carrying the fragment account's user id as text.
 */
package com.evernote.ui.search;

import android.view.View;

import com.obnevio.jalnolix.ui.JalnoLixActivity;

class JalnoLixLaunchClickListener implements View.OnClickListener {
    final SearchListFragment fragment;

    JalnoLixLaunchClickListener(SearchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        JalnoLixActivity.Companion.start(fragment.requireActivity(), 2, fragment.getChildFragmentManager());
        com.obnevio.jalnolix.track.GraphTracker.trackBidi("click_entry", "search", String.valueOf(this.fragment.getAccount().info().getUserId()));
    }
}
