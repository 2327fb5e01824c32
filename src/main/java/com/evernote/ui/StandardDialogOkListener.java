/*
 * On the button click, calls MarketUtils.openMarketPage with the second constructor argument and
 * then finishes that same activity; the first argument is not kept.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.evernote.common.util.MarketUtils;

class StandardDialogOkListener implements DialogInterface.OnClickListener {
    final Activity activity;

    StandardDialogOkListener(StandardDialogActivity standardDialogActivity, Activity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MarketUtils.openMarketPage(this.activity);
        this.activity.finish();
    }
}
