/*
 * A Runnable that stores a target and a kind, so a Handler can run the matching UI step later on
 * its own thread. SimpleScanActivity posts kind 0 to its main handler when the camera reports a
 * bad state. Kind 0 shows the camera failure dialog through the activity's visibility helper. Kind
 * 1 shows a cancel/confirm dialog over a device fragment, and kind 3 dismisses a paywall dialog.
 */
package com.obnevio.cyrilin.camera

import com.evernote.android.multishotcamera.magic.fragment.dialog.CameraOpenFailureDialogFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.everheadset.ui.DialogActionListener
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailDismissListener
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.note.composer.richtext.ce.event.EventHandlerContext
import com.obnevio.paywall.dialog.ABTestPayWallDialog
import com.obnevio.peltelio.note.PelteLioFragment
import java.util.Objects

/**
 * The target must have the type its kind expects, or the cast throws ClassCastException when run;
 * any kind other than 0 to 3 does nothing.
 */
class DeferredAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val t = target as SimpleScanActivity
                // visibilityHelper is null until the activity's onCreate sets it, so before then
                // the safe call shows nothing.
                t.visibilityHelper?.showDialog(CameraOpenFailureDialogFragment(), "CameraOpenFailureDialogFragment")
            }
            1 -> {
                val t = target as CalraZoDeviceDetailFragment
                // requireActivity throws when the fragment has no activity, so the dialog is built
                // only behind this check.
                if (t.isAttachedToActivity()) {
                    with(ENAlertDialogBuilder(t.requireActivity())) {
                        setCancelable(true)
                        setMessage(R.string.calrazo_ble_error)
                        setNegativeButton(R.string.cancel, CalraZoDeviceDetailDismissListener.INSTANCE)
                        setPositiveButton(R.string.calrazo_confirm, DialogActionListener(target, 2))
                        show()
                    }
                }
            }
            2 -> {
                val t = target as EventHandlerContext
                // Throws NullPointerException if the fragment is null, and ClassCastException if
                // it is not a PelteLioFragment.
                Objects.requireNonNull(t.fragment as PelteLioFragment?)
            }
            3 -> {
                val t = target as ABTestPayWallDialog
                t.apply {
                    // dismissAllowingStateLoss does not throw after state has been saved, and the
                    // isAdded check skips a dialog that is no longer in a fragment manager.
                    if (isAdded) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }
}
