package com.evernote.ui.landing;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.InviteUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

/**
 * Fetches invite information for an invite code on a background thread, using the service URL of
 * the activity's account. On success the result is stored in the activity's inviteInfo field and
 * passed to the callback. Each failure is logged, gets a toast and sets an error result. A thrift
 * error is sorted into a network or a generic error on the activity's handler. A not-found error
 * and any other exception are handled directly on this thread.
 */
class FetchInviteInfoThread extends Thread {
    final ClaimContactActivity activity;
    final ClaimContactActivity.ResultCallback callback;
    final String inviteCode;

    FetchInviteInfoThread(final ClaimContactActivity claimContactActivity2, final String inviteCode2, final ClaimContactActivity.ResultCallback callback2) {
        this.activity = claimContactActivity2;
        this.inviteCode = inviteCode2;
        this.callback = callback2;
    }

    @Override
    public void run() {
        try {
            activity.inviteInfo = InviteUtils.fetchInviteInfo(activity.getAccount().getAccountInfo().getServiceUrl(), inviteCode);
            // The callback runs on this worker thread, not the main thread.
            callback.onResult(activity.inviteInfo);
        }
        catch (com.evernote.thrift.TException ex) {
            ClaimContactActivity.LOG.error("fetchMessageInviteInfoAsync", ex);
            // Posting to the handler moves the network check, the toast and the finish calls onto
            // the handler's thread.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // An unreachable network gives result code 2 and a plain finish(); any other
                    // thrift failure gives code 4 and finishFlow().
                    if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        ToastUtils.show(R.string.error_network_claim_contact, 0, 0);
                        FetchInviteInfoThread.this.activity.setErrorResult(0, 2);
                        FetchInviteInfoThread.this.activity.finish();
                    }
                    else {
                        ToastUtils.show(R.string.something_went_wrong, 0, 0);
                        FetchInviteInfoThread.this.activity.setErrorResult(0, 4);
                        FetchInviteInfoThread.this.activity.finishFlow();
                    }
                }
            });
            return;
        }
        catch (edam.EDAMNotFoundException ex2) {
            // A not-found error is reported as already linked, with result code 3.
            ClaimContactActivity.LOG.error("fetchMessageInviteInfoAsync", ex2);
            activity.setErrorResult(0, 3);
            ToastUtils.show(R.string.already_linked, 0, 0);
            // With the useMessageLandingActivity test preference on, the activity stays open after
            // the error result is set.
            if (!AppPrefs.TestPrefs.useMessageLandingActivity.getValue()) {
                activity.finishFlow();
            }
        }
        catch (Exception ex3) {
            // Any other exception gets the generic message and code 4, like the non-network thrift
            // case, but runs on this thread.
            ClaimContactActivity.LOG.error("fetchMessageInviteInfoAsync", ex3);
            ToastUtils.show(R.string.something_went_wrong, 0, 0);
            activity.setErrorResult(0, 4);
            if (!AppPrefs.TestPrefs.useMessageLandingActivity.getValue()) {
                activity.finishFlow();
            }
        }
    }
}
