/*
 * Handles a retry tap on the connect-fail fragment by calling its startScanningActivity, touching
 * no other state.
 */
package com.obnevio.ralverix.connect;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final RalveRixConnectFailFragment fragment;

    RetryClickListener(RalveRixConnectFailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.startScanningActivity();
    }

}
