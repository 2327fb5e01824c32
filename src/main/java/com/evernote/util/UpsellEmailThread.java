/*
 * Sends an upsell email for an account on its own thread, at most once per three days (259,200,000
 * ms). The send time is recorded only after a successful send, and any exception is logged.
 */
package com.evernote.util;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;

class UpsellEmailThread extends Thread {
    final Account2 account;

    UpsellEmailThread(Account2 account) {
        this.account = account;
    }

    @Override
    public void run() {
        try {
            if (System.currentTimeMillis() - account.getAccountInfo().getLastUpsellEmailTime() < 259200000L) {
                DesktopUtil.LOGGER.warn("sendDesktopEmail - not enough time elapsed since last email; not sending email", null);
                return;
            }
            EvernoteService.getSessionForAccount(account).sendUpsellEmail();
            // The timestamp is written after the send, so a failed send leaves the three-day
            // window unchanged.
            account.getAccountInfo().setLastUpsellEmailTime(System.currentTimeMillis());
        } catch (Exception e) {
            DesktopUtil.LOGGER.error("sendDesktopEmail - exception thrown sending upsell email: ", e);
        }
    }
}
