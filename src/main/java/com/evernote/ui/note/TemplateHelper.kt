package com.evernote.ui.note

import android.content.res.Configuration
import android.content.res.Resources
import com.evernote.tiers.TierFeatures
import com.evernote.util.AccountUtils

/** What the note screen may offer around templates and re-clipping. */
object TemplateHelper {
    /** The account's service level includes custom templates (tier feature "TEMPLATE"). */
    @JvmStatic
    fun isTemplateSupported(): Boolean =
        TierFeatures.serviceLevelContainsFeature(AccountUtils.accountManager().account.info().serviceLevel(), "TEMPLATE")

    /**
     * The re-clip list needs its own cancel row: on a device without a touch screen there is no
     * tapping outside the dialog to leave it.
     */
    @JvmStatic
    fun isClipAgainCancelable(): Boolean =
        Resources.getSystem().configuration.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH
}
