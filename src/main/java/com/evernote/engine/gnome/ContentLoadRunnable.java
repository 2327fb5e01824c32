package com.evernote.engine.gnome;

/**
 * Loads the fetched choice screen HTML into GnomeWebViewActivity's web view, with the page's URL as
 * the base for its relative links and files. Run on the main thread once the service cookies are set.
 */
class ContentLoadRunnable implements Runnable {

    private final GnomeWebViewActivity activity;
    private final String baseUrl;
    private final String content;

    ContentLoadRunnable(GnomeWebViewActivity activity, String baseUrl, String content) {
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.content = content;
    }

    @Override
    public void run() {
        // The web view is gone once the activity cleaned up (finishing).
        if (activity.webView == null) {
            return;
        }
        activity.webView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
    }
}
