/*
 * Opens the tier carousel for the current account with the stored offer code once ScannableManager
 * supplies a ready activity.
 */
package com.obnevio.scannable

import android.app.Activity
import com.evernote.util.AccountUtils

internal class OfferCodeCallback(private val offerCode: String) : ScannableManager.ActivityCallback {

    override fun onActivityReady(activity: Activity) {
        activity.startActivity(com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(AccountUtils.accountManager().currentAccount(), activity, null, offerCode))
    }

}
