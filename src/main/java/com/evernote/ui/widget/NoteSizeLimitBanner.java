/*
 * Builds the banner shown when a note size limit is reached, with a shared title and illustration.
 * The body depends on isPremium, and only non-premium users get centered buttons. The context tag
 * is a note-size promotion code when one exists, else a fixed tag.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.R;

import paywall.PayWallDiscountHelper;

public class NoteSizeLimitBanner<T extends BetterFragmentActivity> extends BannerHelper<T> {

    public NoteSizeLimitBanner(T baseFragmentActivity, EvernoteFragment evernoteFragment, ViewGroup container, boolean isTabletInNoteView) {
        super(baseFragmentActivity, evernoteFragment, container, isTabletInNoteView);
    }

    //Context tag for the banner, a promotion code if one is set
    @Override
    protected String getContextTag() {
        // The code is looked up on every call, so a newly set code is used the next time the tag
        // is requested.
        String promotionCode = PayWallDiscountHelper.getPromotionCode("paywall_discount_note_size");
        // TextUtils.isEmpty treats null and empty strings alike, so either falls back to the fixed
        // tag.
        if (!TextUtils.isEmpty(promotionCode)) {
            return promotionCode;
        }
        return "ctxt_notesize_banner_exceeded";
    }

    @Nullable
    @Override
    public EvernoteBanner createBanner() {
        final EvernoteBanner evernoteBanner = super.createBanner();

        //Get resources
        final Resources resources = activity.getResources();

        //Set title
        evernoteBanner.setTitle(resources.getString(R.string.note_size_reached_title_upsell));

        // Premium users get a different body and keep the default button gravity.
        if (isPremium) {
            //Set already premium upsell description
            evernoteBanner.setDescription(resources.getString(R.string.note_size_reached_body_already_premium));
        } else {
            //Set upsell description
            evernoteBanner.setDescription(resources.getString(R.string.note_size_exceeded_detailed));

            //Set to center
            evernoteBanner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        }

        //Set illustration
        evernoteBanner.setImage(R.drawable.vd_note_over_limit);

        return evernoteBanner;
    }
}
