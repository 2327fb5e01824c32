package com.evernote.util;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import helpers.LogHelpers;

/**
 * Removes session cookies and then all cookies, optionally showing each callback's outcome.
 */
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
                // A null callback value is reported as false.
                LogHelpers.appendAndLog(android.support.v4.media.d_2.f("removeAllCookies/onReceiveValue - removeSessionCookies value = "), value != null && value, AuthCookieHelper.LOG, null);
                if (CookieClearTask.this.showToast) {
                    ToastUtils.show(android.support.v4.media.d_2.f("removeSessionCookies callback value removed cookies: ").append(value != null && value).toString(), 1);
                }
            }
        });
        this.cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                LogHelpers.appendAndLog(android.support.v4.media.d_2.f("removeAllCookies/onReceiveValue - removeAllCookies value = "), value != null && value, AuthCookieHelper.LOG, null);
                if (CookieClearTask.this.showToast) {
                    ToastUtils.show(android.support.v4.media.d_2.f("removeAllCookies callback value removed cookies: ").append(value != null && value).toString(), 1);
                }
            }
        });
        // flush writes the cookie store to persistent storage so the removal outlasts the process.
        this.cookieManager.flush();
    }
}
