/*
 * Forwards each battery percentage it receives, null included, to the home fragment's battery
 * binding, logging the value first when logging is enabled.
 */
package com.obnevio.cyrilin.home.fragment

import logging3.Timber as Logger

//电池剩余电量
internal class BatteryRemainObserver(private val homeFragment: CyriLinHomeFragment) : (Int?) -> Unit {
    override fun invoke(battery: Int?) {
        if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "EVER_MARKER:${homeFragment.logTag} initObserver#mBatteryRemainData call bindMarkerBatteryRemain=$battery")
        homeFragment.bindMarkerBatteryRemain(battery)
    }
}
