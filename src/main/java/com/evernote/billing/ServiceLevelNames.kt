package com.evernote.billing

import app.image.ServiceLevel
import com.evernote.Evernote
import com.obnevio.R

/**
 * The names of the service levels as the user reads them (Basic, Plus, Premium, Pro, Business), for
 * upsell and quota messages.
 */
object ServiceLevelNames {

    /** The string resource naming level; PLUS_MINUS is shown as Basic, as its callers read it. */
    @JvmStatic
    fun getNameRes(level: ServiceLevel): Int = when (level) {
        ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> R.string.basic
        ServiceLevel.PLUS -> R.string.plus
        ServiceLevel.PREMIUM -> R.string.premium
        ServiceLevel.PRO -> R.string.pro
        ServiceLevel.BUSINESS -> R.string.business
    }

    @JvmStatic
    fun getDisplayName(level: ServiceLevel): String = Evernote.getAppContext().getString(getNameRes(level))
}
