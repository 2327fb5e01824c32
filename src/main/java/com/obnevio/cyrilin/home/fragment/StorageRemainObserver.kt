/*
 * Forwards each storage capacity value, null included, to the fragment's storage binding, with a
 * log line when logging is enabled.
 */
package com.obnevio.cyrilin.home.fragment

import logging3.Timber as Logger

//笔存储信息
internal class StorageRemainObserver(private val homeFragment: CyriLinHomeFragment) : (Float?) -> Unit {
    override fun invoke(capacity: Float?) {
        if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "EVER_MARKER:${homeFragment.logTag} initObserver call bindMarkerStorageRemain")
        homeFragment.bindMarkerStorageRemain(capacity)
    }
}
