package com.evernote.ui.helper;

import android.app.Activity;

import app.image.ServiceLevel;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.AccountUtils;

/**
 * Upgrade entry of the note screen's over-quota dialog.
 */
public final class UpsellUtils {

    private UpsellUtils() {
    }

    /**
     * Opens the tier carousel at the premium tier for the current account; the offer code is the
     * context the over-quota dialog tracks ("learn more" of its hard limit).
     */
    public static void openUpgrade(Activity activity) {
        activity.startActivity(NewTierCarouselActivity.createIntent(AccountUtils.accountManager().getAccount(),
                activity, true, ServiceLevel.PRO, "ctxt_overquota_dialog_hardlimit"));
    }
}
