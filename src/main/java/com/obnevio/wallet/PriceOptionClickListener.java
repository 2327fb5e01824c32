/*
 * Handles a tap on one recharge price option by moving the activity's single selection to that
 * option and logging the choice.
 */
package com.obnevio.wallet;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.obnevio.wallet.request.reply.model.BalanceDeposite;

class PriceOptionClickListener implements View.OnClickListener {

    final WalletRechargeActivity activity;
    final int position;
    final BalanceDeposite deposite;

    PriceOptionClickListener(WalletRechargeActivity walletRechargeActivity, int extra, BalanceDeposite balanceDeposite) {
        activity = walletRechargeActivity;
        position = extra;
        deposite = balanceDeposite;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedIndex == position) {
            return;
        }
        // The new option is selected before the old one is cleared. selectedIndex is overwritten
        // only afterwards because the deselect call reads the previous index.
        activity.updateProductSelection(true, position);
        activity.updateProductSelection(false, activity.selectedIndex);
        activity.selectedIndex = position;
        // The label is 1-based, so position 0 is logged as "1".
        Tracker.trackEvent("recharge", "price", String.valueOf(position + 1), null);
    }
}
