package com.evernote.ui

import android.app.Activity
import android.content.Intent
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.util.AccountUtils

/**
 * The upgrade page as the title bar's upgrade entries open it: the tier carousel of the current
 * account, starting on the account's default tier. The extras below tell the page which plan row
 * (R2 = the second row of plans) and which plan in it to preselect, and whether it was opened from
 * the title bar ([FROM_TYPE] true) or from elsewhere (false).
 */
object ActionBarUtil {
    const val CHOOSE_R_TYPE = "choose_r_type"
    const val CHOOSE_R_TYPE_R2 = 2
    const val CHOOSE_R_INDEX = "choose_r_index"
    const val FROM_TYPE = "from_type"

    /** The offer code the upgrade page reports for a visit opened through this helper. */
    private const val UPGRADE_PAGE_SOURCE = "action_bar_upgrade"

    @JvmStatic
    fun getUpgradePageIntent(activity: Activity): Intent =
        EvernoteUtils.buildTierCarouselIntent(
            AccountUtils.accountManager().getAccount(), activity, null, UPGRADE_PAGE_SOURCE
        )
}
