/*
 * Builds the banner shown when a material limit is reached. Every user gets the same title and
 * illustration. Premium users get their own body; others get a body quoting the maximum note size
 * plus a centered not-now action.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

public class MaterialFileUpsellBanner<T extends BetterFragmentActivity> extends BannerHelper<T> {

    public MaterialFileUpsellBanner(T baseFragmentActivity, EvernoteFragment evernoteFragment, ViewGroup container, boolean isTabletInNoteView) {
        super(baseFragmentActivity, evernoteFragment, container, isTabletInNoteView);
    }

    @Override
    protected String getContextTag() {
        return "ctxt_material_banner_exceeded";
    }

    @Nullable
    @Override
    public EvernoteBanner createBanner() {
        final EvernoteBanner evernoteBanner = super.createBanner();

        //Get resources
        final Resources resources = activity.getResources();

        //Set title
        evernoteBanner.setTitle(resources.getString(R.string.material_reached_title_upsell));

        // isPremium comes from the base class. For other users the number in the message is
        // getNoteSizeMax() >> 20, a division by 1,048,576 that drops the remainder, so 26214400
        // gives 25. These users also get a grey not-now secondary action with centered buttons.
        if (isPremium) {
            //Set already premium upsell description
            evernoteBanner.setDescription(resources.getString(R.string.material_reached_body_already_premium));
        } else {
            //Set upsell description
            evernoteBanner.setDescription(resources.getString(R.string.material_reached_message_upsell, AccountUtils.accountManager().getAccount().getAccountInfo().getNoteSizeMax() >> 20));

            //Set "not now" button
            evernoteBanner.setLowerBannerSecondaryAction(resources.getString(R.string.not_now), null, R.style.banner_grey_action_text, true);

            //Set to center
            evernoteBanner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        }

        //Set illustration
        evernoteBanner.setImage(R.drawable.material_file_upsell);

        return evernoteBanner;
    }
}
