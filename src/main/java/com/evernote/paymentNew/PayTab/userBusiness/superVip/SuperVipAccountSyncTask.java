/*
 * An RxJava Action that, when run, asks SyncService to sync the account the given super-VIP
 * payment fragment returns at that moment.
 */
package com.evernote.paymentNew.PayTab.userBusiness.superVip;

import com.evernote.client.SyncService;

import io.reactivex.functions.Action;

class SuperVipAccountSyncTask implements Action {
    final SuperVipPaymentFragment fragment;

    SuperVipAccountSyncTask(SuperVipPaymentFragment superVipPaymentFragment) {
        this.fragment = superVipPaymentFragment;
    }

    @Override
    public void run() throws Exception {
        SyncService.requestSync(fragment.getAccount());
    }
}
