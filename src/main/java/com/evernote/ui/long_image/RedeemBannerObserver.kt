/*
 * Types 0 to 2 forward the value to handlers on the preview activity, the excerpt-removal fragment
 * and the home fragment. Any other type drives the redeem banner on the mine screen. Values are
 * cast unchecked, so a Boolean branch that receives null throws.
 */
package com.evernote.ui.long_image

import androidx.lifecycle.Observer
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptRemoveFragment
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.mine.fragment.MineFragment
import logging3.Timber as AppLog

class RedeemBannerObserver(val target: Any, val type: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            0 -> {
                LongImagePreviewActivity.onQrCodeVisibilityChanged(target as LongImagePreviewActivity, (value as Boolean))
            }
            1 -> {
                EMExcerptRemoveFragment.onRemoveProgressChanged(target as EMExcerptRemoveFragment, (value as Int?))
            }
            2 -> {
                HomeFragment.onUserInfoChanged(target as HomeFragment, (value as CommonUserInfo))
            }
            else -> {
                val fragment = target as MineFragment
                if (AppLog.isLoggable(3, null)) {
                    AppLog.log(3, null, null, "Redeem7DayProController showRedeem7ProBannerLivedata it=$value")
                }
                // The raw value is logged at level 3 first, then it shows or hides the banner.
                fragment.setBannerRedeemVisible((value as Boolean))
            }
        }
    }
}
