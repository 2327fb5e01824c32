/*
 * Clears the WebView cookie store: it asks CookieManager to remove session cookies, then all
 * cookies, and then calls flush. Each removal reports through its own callback, which logs whether
 * anything was removed and also shows that result as a toast when showToast is set.
 */
package com.evernote.util;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;


class CookieClearTask implements Runnable {
    final CookieManager cookieManager;
    final boolean showToast;

    CookieClearTask(CookieManager cookieManager, boolean showToast) {
        this.cookieManager = cookieManager;
        this.showToast = showToast;
    }

    @Override
    public void run() {
        this.cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                // A null callback value counts as false, both in the log line and in the toast.
                AuthCookieHelper.LOG.debug("removeAllCookies/onReceiveValue - removeSessionCookies value = " + (value != null && value), null);
                if (CookieClearTask.this.showToast) {
                    ToastUtils.show(new StringBuilder("removeSessionCookies callback value removed cookies: ").append(value != null && value).toString(), 1);
                }
            }
        });
        this.cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                AuthCookieHelper.LOG.debug("removeAllCookies/onReceiveValue - removeAllCookies value = " + (value != null && value), null);
                if (CookieClearTask.this.showToast) {
                    ToastUtils.show(new StringBuilder("removeAllCookies callback value removed cookies: ").append(value != null && value).toString(), 1);
                }
            }
        });
        this.cookieManager.flush();
    }
}
