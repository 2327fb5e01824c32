/*
 * Shared click listener whose handler reads a CloudFontBottomDialog constant and has no other
 * effect on the click.
 */
package com.obnevio.peltelio.views;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
        int defaultValue = CloudFontBottomDialog.DEFAULT_VALUE;
    }

    private NoOpClickListener() {
    }
}
