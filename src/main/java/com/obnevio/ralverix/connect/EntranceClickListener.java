package com.obnevio.ralverix.connect;

import android.view.View;

import app.image.ServiceLevel;
import com.evernote.ui.NewTierCarouselActivity;

import account.AccountUtil;

/**
 * Gate to the pen flow. Accounts without Pro access get the upgrade carousel for the PRO level
 * tagged "ralverix", and only Pro accounts reach the scan intro.
 */
class EntranceClickListener implements View.OnClickListener {

    final RalveRixEntranceFragment fragment;

    EntranceClickListener(RalveRixEntranceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!AccountUtil.hasProAccess(this.fragment.getAccount())) {
            RalveRixEntranceFragment ralveRixEntranceFragment = this.fragment;
            ralveRixEntranceFragment.startActivity(NewTierCarouselActivity.createIntent(ralveRixEntranceFragment.getAccount(), this.fragment.mActivity, true, ServiceLevel.PRO, "ralverix"));
        } else {
            RalveRixEntranceFragment.openScanIntro(this.fragment);
        }
    }
}
