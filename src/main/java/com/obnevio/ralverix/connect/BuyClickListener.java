/*
 * Forwards a click to the view with id smart_pen_buy in the fragment's root view, so that view's
 * own click handling runs.
 */
package com.obnevio.ralverix.connect;

import android.view.View;

import com.obnevio.R;

class BuyClickListener implements View.OnClickListener {
    final RalveRixEntranceFragment fragment;

    BuyClickListener(RalveRixEntranceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.rootView.findViewById(R.id.smart_pen_buy).performClick();
    }

}
