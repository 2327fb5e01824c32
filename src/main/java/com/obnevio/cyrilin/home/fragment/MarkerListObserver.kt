/*
 * Reacts to the bound-marker list. A null or empty list marks no marker as bound, asks for a
 * disconnect when a connection exists, and shows the unbound state. A non-empty list marks a
 * marker as bound and tries to reconnect. It shares excerptItems and excerptLoading with
 * ExcerptListCallback, so whichever of the two arrives last shows the unbound view.
 */
package com.obnevio.cyrilin.home.fragment

import com.obnevio.cyrilin.home.model.EMItemModel
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import logging3.Timber as Logger
import cyrilin.model.BleConnectionState

internal class MarkerListObserver(private val homeFragment: CyriLinHomeFragment) : (List<EMItemModel>?) -> Unit {
    override fun invoke(markerList: List<EMItemModel>?) {
        // This is set before either branch runs, so a null list, an empty list and a filled list
        // all count as loaded.
        homeFragment.markerDataLoaded = true
        if (markerList == null || markerList.isEmpty()) {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "EVER_MARKER:${homeFragment.logTag} initObserver#mMarkerListData, no bind marker")
            homeFragment.hasBindMarker = false
            // A disconnect is requested only when the state flow is not already Disconnected.
            if (MarkerStatusControllerComponent.markerStateFlow.value !is BleConnectionState.Disconnected) {
                homeFragment.viewModel.disconnectMarker()
            }
            // 显示未绑定笔状态
            if (homeFragment.excerptItems == null) {
                homeFragment.excerptLoading = true
            } else {
                homeFragment.handleNoBindMarker(homeFragment.excerptItems)
            }
        } else {
            if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "EVER_MARKER:${homeFragment.logTag} initObserver#mMarkerListData try connect bind marker")
            homeFragment.hasBindMarker = true
            // 尝试手动连接笔一次(如果需要)，否则显示断开状态
            if (!homeFragment.tryReconnect(false)) {
                if (Logger.isLoggable(4, null)) Logger.log(4, null, null, "EVER_MARKER:${homeFragment.logTag} initObserver#mMarkerListData call showMarkerStateDisconnected")
                homeFragment.showMarkerStateDisconnected()
            }
            homeFragment.handleEverBindMarker()
        }
    }
}
