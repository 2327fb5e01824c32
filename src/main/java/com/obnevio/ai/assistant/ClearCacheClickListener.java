package com.obnevio.ai.assistant;

import android.view.View;

/**
 * The "Clear cache" button of the assistant URL dialog: clears the cache, history and form data of
 * the pooled assistant WebViews and all web storage (WebViewPool.clearAll).
 */
public final class ClearCacheClickListener implements View.OnClickListener {
    public static final ClearCacheClickListener INSTANCE = new ClearCacheClickListener();

    private ClearCacheClickListener() {
    }

    @Override
    public void onClick(View view) {
        WebViewPool.INSTANCE.clearAll();
    }
}
