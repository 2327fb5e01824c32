/*
 * Sets up the scan screen's two tabs. When invoked with a TabsHolder, it binds the holder to the
 * activity's view pager and tab layout, then calls addTab for Pro first and Standard second. Each
 * tab initializer sets a title, an icon and a new EverScanFragment whose "type" argument is an
 * EverScanType name.
 */
package com.obnevio.everscan.ui

import android.os.Bundle
import com.obnevio.R
import com.obnevio.everscan.device.EverScanType
import kotlin.jvm.internal.Lambda

internal class TabLayoutInitializer(
        private val activity: EverScanActivity
) : Lambda<Unit>(1), (TabsHolder) -> Unit {

    override fun invoke(holder: TabsHolder) {
        // The holder gets its views before any tab is added.
        holder.viewPager = activity.findViewById(R.id.view_pager)
        holder.tabLayout = activity.findViewById(R.id.tab_layout)
        holder.addTab(ProTabInitializer(activity))
        holder.addTab(StdTabInitializer(activity))
    }

    class StdTabInitializer(
            private val activity: EverScanActivity
    ) : Lambda<Unit>(1), (TabsHolder.Tab) -> Unit {

        override fun invoke(tab: TabsHolder.Tab) {
            tab.title = activity.getString(R.string.everscan_std)
            tab.iconRes = R.drawable.ic_ever_pen_std
            tab.fragment = EverScanFragment().apply {
                arguments = Bundle().apply {
                    // The type is stored as the enum name string, for example "STD" for
                    // EverScanType.STD, so the reader must convert it back from the name.
                    putString("type", EverScanType.STD.name)
                }
            }
        }
    }

    class ProTabInitializer(
            private val activity: EverScanActivity
    ) : Lambda<Unit>(1), (TabsHolder.Tab) -> Unit {

        override fun invoke(tab: TabsHolder.Tab) {
            tab.title = activity.getString(R.string.everscan_pro)
            tab.iconRes = R.drawable.ic_ever_pen_pro
            tab.fragment = EverScanFragment().apply {
                arguments = Bundle().apply {
                    putString("type", EverScanType.PRO.name)
                }
            }
        }
    }
}
