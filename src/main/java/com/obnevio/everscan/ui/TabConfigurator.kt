/*
 * Fills a ScanTabsConfig for EverScanActivity with the activity's view pager, its tab layout and
 * two tabs, PRO added first and STD second. Each tab gets its own title, icon and new
 * EverScanFragment. The fragments tell their tab apart only through the "type" string in their
 * argument Bundle.
 */
package com.obnevio.everscan.ui

import android.os.Bundle
import com.obnevio.R

private class TabConfigurator(private val activity: EverScanActivity) :
    Function1<ScanTabsConfig, Unit> {

    override fun invoke(receiver: ScanTabsConfig) {
        receiver.apply {
            viewPager = activity.findViewById(R.id.view_pager)
            tabLayout = activity.findViewById(R.id.tab_layout)
            addTab {
                title = activity.getString(R.string.everscan_pro)
                iconRes = R.drawable.ic_ever_pen_pro
                // The arguments are set inside apply, right after construction and before the
                // fragment is handed to the tab.
                fragment = EverScanFragment().apply {
                    val args = Bundle()
                    args.putString("type", "PRO")
                    arguments = args
                }
            }
            addTab {
                title = activity.getString(R.string.everscan_std)
                iconRes = R.drawable.ic_ever_pen_std
                fragment = EverScanFragment().apply {
                    val args = Bundle()
                    args.putString("type", "STD")
                    arguments = args
                }
            }
        }
    }

}
