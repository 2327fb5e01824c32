package com.evernote.engine.gnome;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;

/**
 * The listener a GnomeWebViewActivity passes with its manage devices and quota choice requests:
 * hands the fetched page, or the failure, to that activity.
 */
class GnomeWebViewListenerImpl implements GnomeWebViewListener {

    private final GnomeWebViewActivity activity;

    GnomeWebViewListenerImpl(GnomeWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean openUrl(Account2 account, @Nullable String baseUrl, @Nullable String htmlContent, @Nullable String webUrl) {
        // A finished screen takes nothing; empty content is handled by the activity itself.
        if (activity.isFinishing()) {
            return false;
        }
        activity.onContentLoaded(baseUrl, htmlContent, account, null);
        return true;
    }

    @Override
    public void onSevereError(int code, String message) {
        activity.displayError(code, message);
    }
}
