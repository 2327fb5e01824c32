/*
 * Sets up the magic camera screen for QR scanning only. Auto-capture, capture hints and the
 * first-launch tutorials are turned off, and the tray reports no size. onCreate adds the camera
 * actions and scan fragments, then switches the base activity into the SCAN state.
 */
package com.evernote.android.multishotcamera.magic

import android.graphics.Color
import android.os.Bundle
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment
import com.evernote.android.multishotcamera.magic.fragment.QrCodeScanFragment
import com.evernote.android.multishotcamera.magic.state.State

class QrCodeScanActivity : BaseMagicCameraActivity() {

    override fun getContentView(): Int = R.layout.amsc_activity_qr_code_scan

    override fun isAutoCaptureEnabled(): Boolean = false

    override fun getCaptureHintFragment(): CaptureHintFragment? = null

    override fun getAutoCaptureFragment(): AutoCaptureFragment? = null

    override fun canStartAutoCapture(): Boolean = false

    /**
     * Zero in both orientations, matching the camera actions fragment that onCreate adds hidden.
     */
    override fun getTrayHeightPort(): Int = 0

    override fun getTrayWidthLand(): Int = 0

    override fun createFleMagicModeFragment(): FleMagicModeFragment {
        return FleMagicModeFragment()
    }

    /**
     * Never shows the first-launch tutorial, whatever the arguments.
     */
    override fun showFle(needShowFleMagic: Boolean, isFromClick: Boolean): Boolean {
        return false
    }

    override fun isNeedShowMagicModeFle(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = Color.BLACK
        // Each fragment is added only when no fragment with its tag exists, so after recreation
        // the restored instances are reused instead of being added twice.
        supportFragmentManager.beginTransaction().apply {
            if (supportFragmentManager.findFragmentByTag("CameraActionsFragment") == null) {
                // Added but hidden, so it exists in the tray container without being visible.
                val cameraActionsFragment = CameraActionsFragment()
                add(R.id.amsc_tray_container, cameraActionsFragment, "CameraActionsFragment")
                    .hide(cameraActionsFragment)
            }
            if (supportFragmentManager.findFragmentByTag(QrCodeScanFragment::class.simpleName) == null) {
                add(R.id.amsc_scan_container, QrCodeScanFragment(), QrCodeScanFragment::class.simpleName)
            }
        }.commit()
        // commit only schedules the transaction, so the fragments may not be attached yet when the
        // state changes.
        changeState(State.SCAN)
    }

    override fun onBackPressed() {
        // Finishes directly instead of calling super.onBackPressed.
        this.finish()
    }

}
