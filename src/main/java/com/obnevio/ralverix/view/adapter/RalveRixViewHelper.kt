/*
 * Provides two stateless UI helpers. checkBleAndOpenScan walks through device, permission and
 * account checks before opening the scan intro screen, reporting each failure by toast, dialog or
 * permission request. positionOverlay sizes a thumbnail's parent view, then translates and rotates
 * an overlay view on top of it. When the angle is 90 or 270, it uses a different size and sign
 * computation.
 */
package com.obnevio.ralverix.view.adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.calrazo.ui.CalraZoScanIntroActivity
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import logging2.Logger2
import kotlin.math.roundToInt

object RalveRixViewHelper {

    /**
     * Stops at the first failing step. No BLE feature shows a toast, and an absent or disabled
     * Bluetooth adapter shows dialog 6676. Only after that come hasNearbyPermission(), the location feature
     * check, and finally the scan intro screen.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun checkBleAndOpenScan(fragment: EvernoteFragment) {
        // Either failure branch sets this flag to false, so both share the single log line and
        // early return below.
        var bleEnable = true

        if (!fragment.requireContext().packageManager
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        ) {
            ToastUtils.show(R.string.telmero_error_ble_not_supported)
            bleEnable = false
        } else {
            (fragment.requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
                .let {
                    val adapter = it.adapter
                    if (adapter == null || !adapter.isEnabled) {
                        fragment.betterShowDialog(6676)
                        bleEnable = false
                    }
                }
        }
        Logger2.logDebug("calrazo bleEnabled = $bleEnable")
        if (!bleEnable) {
            return
        }

        // The permission is checked before the account feature. A missing permission only triggers
        // the request, and this call does not go on to start the scan.
        if (!EvernoteUtils.hasNearbyPermission()) {
            fragment.requireActivity()
                .run {
                    EvernoteUtils.requestNearbyPermission(this)
                }
        } else if (!AccountUtils.features()
                .checkFeatureAccess(FeatureGate.FeatureType.LOCATION, fragment.account)
        ) {
            fragment.betterShowDialog(6677)
        } else {
            fragment.startActivity(
                Intent(
                    fragment.requireContext(),
                    CalraZoScanIntroActivity::class.java
                )
            )
        }
    }


    /**
     * Sizes [parentView] for the page thumbnail and moves and rotates [overlayView]
     * by [angle] on top of it.
     */
    @JvmStatic
    fun positionOverlay(
        marginsInMm: DoubleArray,
        thumbnailSize: IntArray,
        paperType: Int,
        angle: Int,
        parentView: View,
        overlayView: View
    ) {
        // The layout params are changed in place and then set again below, which makes the view
        // take the new size.
        val layoutParams2 = parentView.layoutParams

        // Rounds the two entries of getThumbnailSize. The first becomes top and the second becomes
        // left, and later halving of them uses integer division.
        val sizeInPixel = PaperInfoCache.get(paperType)
            .getThumbnailSize().run {
                this[0].roundToInt() to this[1].roundToInt()
            }

        val top = sizeInPixel.first
        val left = sizeInPixel.second

        // if rotated, we need to reverse the computation of start/top margins
        if (angle == 90 || angle == 270) {
            // Example: thumbnailSize 300 by 400 with top 200 and left 280 gives width
            // 300-200+280=380 and height 400-280+200=320. The translations below use these new
            // sizes and are negated.
            layoutParams2.width = thumbnailSize[0] - top + left
            val width = layoutParams2.width
            layoutParams2.height = thumbnailSize[1] - left + top
            val height = layoutParams2.height
            overlayView.let {
                it.translationX = -(marginsInMm[0] + top / 2 - width / 2).toFloat()
                it.translationY = -(marginsInMm[1] + left / 2 - height / 2).toFloat()
            }
        } else {
            // The unrotated case keeps the thumbnail size as is. With margins 10 and 20, top 200,
            // left 280 and size 300 by 400, the translation is 10+100-150=-40 by 20+140-200=-40.
            layoutParams2.width = thumbnailSize[0]
            layoutParams2.height = thumbnailSize[1]
            overlayView.let {
                it.translationX = (marginsInMm[0] + top / 2 - thumbnailSize[0] / 2).toFloat()
                it.translationY = (marginsInMm[1] + left / 2 - thumbnailSize[1] / 2).toFloat()
            }
        }
        parentView.layoutParams = layoutParams2
        overlayView.run {
            // Rotation is set after size and translation, using the same angle that chose the
            // branch above.
            rotation = angle.toFloat()
        }
    }
}
