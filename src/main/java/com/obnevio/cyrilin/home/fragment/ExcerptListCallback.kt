/*
 * Reacts to excerpt list changes by enabling or disabling the fragment's manage control, storing
 * the list, and finishing any no-marker handling that was put off.
 */
package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.excerpt.fragment.EMExcerptListFragment
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import logging3.Timber as Logger

/**
 * 绑定摘录数据加载结果回调
 */
class ExcerptListCallback internal constructor(private val homeFragment: CyriLinHomeFragment) : EMExcerptListFragment.OnExcerptsListener {
    override fun onExcerptsChanged(excerpts: MutableList<EMExcerptItemModel>) {
        if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "EVER_MARKER:${homeFragment.logTag} showExcerptList onExcerptLoaded， mPendingExcerpts=${homeFragment.excerptLoading}")
        // 如果为零则禁用管理按钮
        if (excerpts.isEmpty()) {
            homeFragment.disableManage()
        } else {
            homeFragment.enableManage()
        }
        homeFragment.excerptItems = excerpts
        // MarkerListObserver sets excerptLoading when no marker is bound and no excerpts have
        // arrived yet, so the unbound view is shown here instead and the flag is cleared so it
        // runs once.
        if (homeFragment.excerptLoading) {
            homeFragment.handleNoBindMarker(homeFragment.excerptItems)
            homeFragment.excerptLoading = false
        }
    }
}
