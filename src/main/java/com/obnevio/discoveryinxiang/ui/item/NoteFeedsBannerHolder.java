/*
 * Holds a feed banner made of a pager view and its indicator. Both are found in the item view, and
 * the constructor attaches the indicator to that pager once, so every later bind reuses the same
 * pairing.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.discoveryinxiang.ui.FeedsBannerIndicator;
import com.obnevio.discoveryinxiang.ui.NoteFeedsBannerVpView;

public class NoteFeedsBannerHolder extends RecyclerView.ViewHolder {
    public NoteFeedsBannerVpView banner;
    public FeedsBannerIndicator indicator;

    public NoteFeedsBannerHolder(@NonNull View itemView) {
        super(itemView);
        this.banner = (NoteFeedsBannerVpView) itemView.findViewById(R.id.feeds_banner_vp);
        this.indicator = (FeedsBannerIndicator) itemView.findViewById(R.id.feeds_banner_indicator);
        this.indicator.setViewPager(this.banner);
    }
}
