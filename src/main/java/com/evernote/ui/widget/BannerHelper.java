package com.evernote.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.R;

import com.clj.fastble.utils.EvernoteUtils;

/**
 * Base of the limit banners (quota, note size, note count, material file): builds the card with its
 * dismiss button and, for accounts below premium, an upgrade action that opens the tier carousel with
 * the banner's context tag.
 */
public abstract class BannerHelper<T extends BetterFragmentActivity> {

    protected final T activity;
    protected final EvernoteFragment fragment;
    protected final ViewGroup container;
    protected final boolean isTabletInNoteView;
    protected final boolean isPremium;
    /** Hears the banner's actions before the helper's own handling, when set. */
    protected EvernoteBanner.ActionListener bannerListener;

    protected BannerHelper(T activity, EvernoteFragment fragment, ViewGroup container, boolean isTabletInNoteView) {
        this.activity = activity;
        this.fragment = fragment;
        this.container = container;
        this.isTabletInNoteView = isTabletInNoteView;
        this.isPremium = activity.getAccount().getAccountInfo().isPremium();
    }

    /** The context tag that the upgrade screen is opened with. */
    protected abstract String getContextTag();

    /** @return the banner, or null when the page is gone */
    @Nullable
    public EvernoteBanner createBanner() {
        if (activity.isFinishing() || (fragment != null && !fragment.isAttachedToActivity())) {
            return null;
        }
        final EvernoteBanner banner = new EvernoteBanner(activity);
        banner.showUpperBanner();
        banner.setUpperDismissButton(View.VISIBLE, R.drawable.ic_banner_close);
        banner.setBannerClickListener(v -> {
            if (bannerListener != null) {
                bannerListener.onAction(v);
            }
            if (v.getId() == R.id.dismiss || v.getId() == R.id.dismiss_lower) {
                banner.dismiss();
            }
        });
        if (!isPremium) {
            banner.setLowerBannerAction(activity.getString(R.string.upgrade), (EvernoteBanner.ActionListener) v -> {
                if (bannerListener != null) {
                    bannerListener.onAction(v);
                }
                activity.startActivity(EvernoteUtils.buildTierCarouselIntent(activity.getAccount(), activity, null,
                        getContextTag()));
            });
        }
        return banner;
    }

    /** The banner as a view to put into a page, or null when the page is gone. */
    @Nullable
    public View createView() {
        return createBanner();
    }
}
