/*
 * Process-wide router that sends a payment result code to one of two PaymentManager classes,
 * chosen by the mode last set. Callers must pick a mode before the result arrives; mode starts at
 * 0, so without a call results go to the imported PaymentManager rather than the wallet one.
 */
package com.obnevio.wxapi;

import com.evernote.payment.PaymentManager;
import com.evernote.util.AccountUtils;

public class PayResultDispatcher {

    private int mode;

    private PayResultDispatcher() {
    }

    /**
     * The holder class is loaded only on first call, so the instance is created lazily and once,
     * under JVM class initialization.
     */
    public static PayResultDispatcher getInstance() {
        return PayResultDispatcher.SingletonHolder.INSTANCE;
    }

    public void setEvernoteMode() {
        mode = 0;
    }

    public void setWalletMode() {
        mode = 1;
    }

    /**
     * Code 0 queries the order, -2 cancels, and anything else reports an error; these match the
     * WeChat SDK's ERR_OK and ERR_USER_CANCEL. A mode other than 0 or 1 makes every branch do
     * nothing.
     */
    public void onPayResult(int code, String msg) {

        switch (code) {
            case 0:
                if (mode == 0) {
                    PaymentManager.getInstance(AccountUtils.accountManager().getCurrentAccount().getInfo()).queryOrderFree();
                } else if (mode == 1) {
                    com.obnevio.wallet.PaymentManager.getInstance().queryCurrentOrder();
                }
                break;
            case -2:
                if (mode == 0) {
                    PaymentManager.getInstance(AccountUtils.accountManager().getCurrentAccount().getInfo()).cancelPayment();
                    com.evernote.client.tracker.Tracker.trackEvent("payment", "pay_fail_canceltopay", "android", null);
                } else if (mode == 1) {
                    com.obnevio.wallet.PaymentManager.getInstance().cancel();
                }
                break;
            default:
                if (mode == 0) {
                    PaymentManager.getInstance(AccountUtils.accountManager().getCurrentAccount().getInfo()).notifyError(String.valueOf(code), msg);
                } else if (mode == 1) {
                    com.obnevio.wallet.PaymentManager.getInstance().notifyFailed(msg);
                }
                break;
        }
    }

    static class SingletonHolder {
        static final PayResultDispatcher INSTANCE = new PayResultDispatcher();
    }
}
