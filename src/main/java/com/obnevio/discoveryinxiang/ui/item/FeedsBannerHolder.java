/*
 * Declares a banner holder whose protected no-argument constructor passes a null item view upward.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FeedsBannerHolder extends RecyclerView.ViewHolder {
    protected FeedsBannerHolder() {
        super((View) null);
    }
}
