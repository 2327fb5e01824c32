/*
 * Runs a camera scan screen that hosts a SimpleScanFragment and drives the shared CameraHolder.
 * onCreate readies the holder before super.onCreate and registers a lifecycle listener, which
 * onDestroy removes. On a bad camera state, the listener posts a DeferredAction to a main-looper
 * handler, which shows the failure dialog. If the camera permission is refused, an
 * ExplainPermissionFragment appears, and its callback either opens the app settings with request
 * code 7352 or finishes. When code 7352 returns, onActivityResult reopens the camera or finishes,
 * depending on whether the permission is now granted.
 */
package com.obnevio.cyrilin.camera

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evernote.android.arch.common.lifecycleaware.ThemeValidator
import com.evernote.android.camera.CameraException
import com.evernote.android.camera.CameraHolder
import com.evernote.android.camera.CameraLifecycleListener as CameraListener
import com.evernote.android.camera.CameraSettings
import com.evernote.android.camera.ui.BaseCameraActivity
import com.evernote.android.camera.ui.CameraAdapter
import com.evernote.android.multishotcamera.magic.fragment.dialog.ExplainPermissionFragment
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.obnevio.R
import com.obnevio.cyrilin.camera.fragment.SimpleScanFragment

open class SimpleScanActivity : BaseCameraActivity(), ExplainPermissionFragment.Callback {

    /**
     * Assigned in onCreate and null before it, which is why every use here goes through a safe
     * call.
     */
    var visibilityHelper: ActivityVisibilityHelper? = null
        private set
    /**
     * Created in onCreate; a bad-state event that arrives while this is still null posts nothing.
     */
    private var mainHandler: Handler? = null
    /**
     * Only saved and restored through the instance-state bundle here, falling back to DEFAULT_INT
     * (0) when the key is absent.
     */
    private var previewHidden = 0
    private var askedForLocationPermission = false

    private val cameraListener = object : CameraListener.Adapter() {

        override fun onCameraPreviewStartedExtension() {
            mCameraHolder.notifyPreviewStarted()
        }

        override fun onCameraPreviewStoppedUi() {
            window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@SimpleScanActivity, R.color.amsc_tray_gray)))
        }

        // Posting to the main-looper handler shows the dialog on the main thread, whichever thread
        // reports the error.
        override fun onBadStateOccurred(e: CameraException) {
            // shows the camera open failure dialog
            mainHandler?.post(DeferredAction(this@SimpleScanActivity, 0))
        }
    }

    override fun getContentView(): Int {
        return R.layout.layout_activity_simple_scan
    }

    /**
     * With both flags set, each resume reopens the camera and restarts the preview without further
     * calls.
     */
    override fun createCameraAdapter(): CameraAdapter {
        val cameraAdapter = super.createCameraAdapter()
        cameraAdapter.setOpenCameraOnResume(true)
        cameraAdapter.setStartPreviewOnResume(true)
        return cameraAdapter
    }

    /**
     * A result with code 7353 is dropped: it is neither handled here nor passed to super. Every
     * code other than 7352 and 7353 goes to super.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 7352: returning from the app settings screen
        if (requestCode == 7352) {
            // The user may have granted the permission on the settings screen; if not, the screen
            // closes rather than staying without a camera.
            if (PermissionHelper.getInstance().hasPermission(Permission.CAMERA)) {
                mCameraAdapter.openCamera()
            } else {
                finish()
            }
        } else if (requestCode != 7353) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Every non-null fragment is detached before super handles the new configuration and then
     * reattached afterwards, from the same list snapshot.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val attachedFragments = supportFragmentManager.fragments
        val sb = StringBuilder("{")
        for (fragment in attachedFragments) {
            if (fragment != null) {
                sb.append(fragment::class.java)
                sb.append(", ")
                visibilityHelper?.detachFragment(fragment, 0)
            } else {
                sb.append("null, ")
            }
        }
        // Runs the queued detach transactions now, so they finish before
        // super.onConfigurationChanged.
        supportFragmentManager.executePendingTransactions()

        if (sb.length >= 3) {
            // remove last comma and space
            sb.delete(sb.length - 2, sb.length)
        }
        sb.append('}')
        super.onConfigurationChanged(newConfig)
        for (fragment in attachedFragments) {
            if (fragment != null) {
                visibilityHelper?.attachFragment(fragment, 0)
            }
        }
    }

    /**
     * The holder is set up before super.onCreate, so mCameraHolder is non-null by the time the
     * base class runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeValidator(this)
        // Initialization happens once per process; later activity instances reuse the existing
        // holder.
        if (!CameraHolder.isInitialized()) {
            CameraHolder.initialize(this)
        }

        if (mCameraHolder == null) {
            mCameraHolder = CameraHolder.getInstance()
        }
        // Only a fresh start applies default settings and opens the back camera; a recreated
        // activity keeps the holder's current state.
        if (savedInstanceState == null) {
            mCameraHolder.applySettings(CameraSettings.Default(), true)
            mCameraHolder.openCamera(CameraHolder.Facing.BACK, null)
        }

        super.onCreate(savedInstanceState)
        window.navigationBarColor = Color.BLACK

        // cross-fade the window on screen rotation
        window.apply {
            val params = attributes
            params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE
            attributes = params
        }

        visibilityHelper = ActivityVisibilityHelper.get(this)
        // Paired with the removal in onDestroy, so the long-lived holder does not keep notifying a
        // destroyed activity.
        mCameraHolder.addLifecycleListener(cameraListener)
        mainHandler = Handler(Looper.getMainLooper())
        mTextureView.setListenForOrientationChange(true)
        mTextureView.keepScreenOn = true

        val fm = supportFragmentManager
        // After recreation the FragmentManager restores the existing fragment, so it is added only
        // on first launch; adding it again would make a duplicate.
        if (savedInstanceState != null) {
            previewHidden = savedInstanceState.getInt(EXTRA_PREVIEW_HIDDEN, DEFAULT_INT)
            askedForLocationPermission = savedInstanceState.getBoolean(EXTRA_ASKED_FOR_LOCATION_PERMISSION, false)
        } else {
            val ft = fm.beginTransaction()
            val f = SimpleScanFragment().apply {
                // Hands the scan formats and hint that createIntent put in the extras on to the
                // fragment.
                arguments = intent.extras
            }
            ft.add(R.id.widget_scan_container, f, SimpleScanFragment::class.simpleName)
            ft.commit()
        }
    }

    override fun onDestroy() {
        mCameraHolder.removeLifecycleListener(cameraListener)
        super.onDestroy()
    }

    /**
     * CAMERA and CAMERA_DENIED have no handling of their own. Any other value, null included,
     * throws before the settings-or-finish choice.
     */
    override fun onPermissionExplained(explanation: ExplainPermissionFragment.Explanation?, openSettings: Boolean) {
        when (explanation) {
            ExplainPermissionFragment.Explanation.CAMERA -> {
            }
            ExplainPermissionFragment.Explanation.CAMERA_DENIED -> {
            }
            else -> throw IllegalStateException("not implemented")
        }

        if (openSettings) {
            val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package URI opens this app's details page, and its result comes back to
            // onActivityResult as 7352.
            appSettingsIntent.data = Uri.parse("package:$packageName")
            startActivityForResult(appSettingsIntent, 7352)
        } else {
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked, so every permission result is evaluated against CAMERA.
        // Only EXPLAIN and DENIED produce a fragment; all other outcomes show nothing.
        val permissionResult = PermissionHelper.getInstance().handlePermissionResult(Permission.CAMERA, permissions, grantResults)
        val fragment: Fragment? = when (permissionResult) {
            PermissionHelper.PermissionResult.EXPLAIN ->
                ExplainPermissionFragment.create(ExplainPermissionFragment.Explanation.CAMERA, true)
            PermissionHelper.PermissionResult.DENIED ->
                ExplainPermissionFragment.create(ExplainPermissionFragment.Explanation.CAMERA_DENIED, true)
            else -> null
        }
        if (fragment != null) {
            visibilityHelper?.replaceFragment(R.id.amsc_dialog_container, fragment, 4099)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_PREVIEW_HIDDEN, previewHidden)
        outState.putBoolean(EXTRA_ASKED_FOR_LOCATION_PERMISSION, askedForLocationPermission)
    }

    companion object {
        /**
         * Fallback for previewHidden when the restored bundle lacks its key.
         */
        const val DEFAULT_INT = 0

        private const val EXTRA_SCAN_FORMATS = "extra_scan_formats"
        private const val EXTRA_HINT_SCAN = "extra_hint_scan"
        private const val EXTRA_PREVIEW_HIDDEN = "EXTRA_PREVIEW_HIDDEN"
        private const val EXTRA_ASKED_FOR_LOCATION_PERMISSION = "EXTRA_ASKED_FOR_LOCATION_PERMISSION"

        /**
         * The extras built here become the fragment's arguments in onCreate; null formats or a
         * null hint are stored as null.
         */
        fun createIntent(context: Context, scanFormats: ArrayList<String>?, hintScan: String?): Intent {
            val intent = Intent(context, SimpleScanActivity::class.java)
            val b = Bundle()
            b.putStringArrayList(EXTRA_SCAN_FORMATS, scanFormats)
            b.putString(EXTRA_HINT_SCAN, hintScan)

            intent.putExtras(b)
            return intent
        }

        fun startFromFragment(fragment: Fragment, scanFormats: ArrayList<String>?, requestCode: Int, hintScan: String?) {
            // Does nothing while the fragment has no activity. Otherwise the result is delivered
            // to the fragment with the given requestCode.
            fragment.activity?.let {
                fragment.startActivityForResult(createIntent(it, scanFormats, hintScan), requestCode)
            }
        }
    }
}
