package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

/**
 * The banner pager of the discovery feed. With one banner it shows the picture large, across the
 * whole width; with several it can show the neighbouring banners at its sides (multi-page mode),
 * the pager itself being narrower than the row.
 */
public class NoteFeedsBannerVpView extends ViewPager {

    public NoteFeedsBannerVpView(Context context) {
        super(context);
    }

    public NoteFeedsBannerVpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Large mode: one page across the whole row, no neighbours shown. */
    public void setIsWebLargeImgMode(boolean large) {
        if (large) {
            setPageMargin(0);
            setClipChildren(true);
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null && params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(params);
            }
        }
    }

    /** Lets the neighbouring pages show beside the current one, a small gap between pages. */
    public void enableMultiPageMode() {
        setClipChildren(false);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
        }
        setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
    }
}
