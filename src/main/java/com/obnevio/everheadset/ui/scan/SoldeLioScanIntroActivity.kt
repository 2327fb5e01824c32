/*
 * Shows an intro screen before Bluetooth scanning, with a toolbar, a start button and two dialogs
 * that send the user to system settings. onCreate builds the toolbar and registers finishReceiver,
 * and onDestroy unregisters it, so the two calls must stay paired. buildDialog answers dialog ids
 * 6676 and 6677 and passes every other id to the parent class.
 */
package com.obnevio.everheadset.ui.scan

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.evernote.engine.gnome.ActionClickListener2
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.StatusBarUtils
import com.obnevio.R

/**
 * Intro screen before scanning. It opens SoldeLioScanActivity and closes itself when the
 * "finish_everbuds_entrance_activity" broadcast arrives.
 */
class SoldeLioScanIntroActivity : EvernoteFragmentActivity() {

    /**
     * Returns a fixed string, not the class name, so renaming the class leaves this value
     * unchanged.
     */
    override fun getGAName() = "CalraZoScanIntroActivity"

    /**
     * Returning false keeps the parent activity from treating this screen as pin-lockable.
     */
    override fun isPinLockable() = false

    /**
     * The toolbar's up icon only calls finish(), so unlike the back button it sets no result and
     * the caller sees the default RESULT_CANCELED.
     */
    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed(), because that call may finish the
        // activity.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        setContentView(R.layout.ever_pod_scan_intro_activity)
        // mToolbar is a field of the parent class and must be looked up after setContentView, or
        // findViewById would return null and the calls below would fail.
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setTitle(R.string.ever_pods_connect_text)
        // An elevation of zero removes the toolbar's shadow.
        ViewCompat.setElevation(mToolbar, 0f)
        mToolbar.setNavigationIcon(R.drawable.ic_back_gray)
        (findViewById<View>(R.id.ever_start_scan) as TextView?)?.setOnClickListener(ActionClickListener2(this, 3))

        // The action string here must match the one finishReceiver checks, or the broadcast would
        // never close the screen.
        val intentFilter = IntentFilter("finish_everbuds_entrance_activity")
        registerReceiver(finishReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this call the registered receiver would keep a reference to the destroyed
        // activity.
        unregisterReceiver(finishReceiver)
    }

    override fun buildDialog(id: Int): Dialog? = when (id) {
        // Prompt to turn Bluetooth on
        6676 -> {
            // Inflating with a null root leaves the view's layout parameters to the dialog.
            val customView = LayoutInflater.from(this).inflate(R.layout.calrazo_enable_ble_dialog, null, false)
            val dialog = ENAlertDialogBuilder(this).setView(customView).setCancelable(true).create()
            // The dialog is dismissed before the settings screen opens, so it is gone when the
            // user returns.
            customView.findViewById<TextView>(R.id.calrazo_open_ble_tv).setOnClickListener {
                dialog.dismiss()
                startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            }
            customView.findViewById<TextView>(R.id.calrazo_cancel_tv).setOnClickListener {
                dialog.dismiss()
            }
            dialog
        }
        // Prompt to turn location services on
        6677 -> {
            val customView = LayoutInflater.from(this).inflate(R.layout.everscan_enable_gps_dialog, null, false)
            val dialog = ENAlertDialogBuilder(this).setView(customView).setCancelable(true).create()
            customView.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener {
                dialog.dismiss()
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            customView.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener {
                dialog.dismiss()
            }
            dialog
        }
        else -> {
            super.buildDialog(id)
        }
    }

    /**
     * The receiver is created during construction, before onCreate runs, so it already exists when
     * registerReceiver uses it.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals("finish_everbuds_entrance_activity",intent.action)){
                finish()
            }
        }
    }

    companion object {
            const val DEFAULT_CODE = 0
        }
}
