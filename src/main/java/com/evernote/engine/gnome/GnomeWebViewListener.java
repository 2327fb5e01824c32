package com.evernote.engine.gnome;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;

/**
 * Takes the choice screen pages that GnomeEngine fetches: the screens registered with the engine
 * and the listener a GnomeWebViewActivity passes with its own request.
 */
public interface GnomeWebViewListener {

    /**
     * Shows the fetched page; baseUrl and htmlContent are null when the fetch failed.
     *
     * @param webUrl the URL that was requested, with its query parameters
     * @return true if this listener shows the page
     */
    boolean openUrl(Account2 account, @Nullable String baseUrl, @Nullable String htmlContent, @Nullable String webUrl);

    /**
     * The request for the page failed with this HTTP status (or an empty page); called off the main
     * thread.
     */
    void onSevereError(int code, String message);
}
