/*
 * Entry activity for starting a device scan. onCreate sets up the toolbar, wires the start-scan
 * button, and registers a receiver that closes the activity when a "finish_entrance_activity"
 * broadcast arrives. onDestroy unregisters the receiver. buildDialog creates the dialogs for ids
 * 6676 and 6677 from the Bluetooth-enable and GPS-enable layouts and passes any other id to the
 * base class.
 */
package com.obnevio.calrazo.ui

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.evernote.clipper.MultiClickListener
import com.evernote.task.ui.presenter.SwitchClickListener
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.long_image.theme.ThemeClickListener
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.ai.chat.ClickDispatcher
import listener.DialogClickListener

class CalraZoScanIntroActivity : EvernoteFragmentActivity() {

    private val gaName = "CalraZoScanIntroActivity"

    /**
     * Each case inflates its layout without a parent, wraps it in a cancelable dialog, and gives
     * both button listeners that same dialog.
     */
    override fun buildDialog(which: Int): Dialog? {
        when (which) {
            6676 -> {
                val dialogView = LayoutInflater.from(this).inflate(R.layout.calrazo_enable_ble_dialog, null, false)
                val dialog = ENAlertDialogBuilder(this).setView(dialogView).setCancelable(true).create()
                dialogView.findViewById<TextView>(R.id.calrazo_open_ble_tv).setOnClickListener(ClickDispatcher(dialog, this, 2))
                dialogView.findViewById<TextView>(R.id.calrazo_cancel_tv).setOnClickListener(DialogClickListener(dialog, 9))
                return dialog
            }
            6677 -> {
                val dialogView = LayoutInflater.from(this).inflate(R.layout.everscan_enable_gps_dialog, null, false)
                val dialog = ENAlertDialogBuilder(this).setView(dialogView).setCancelable(true).create()
                dialogView.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener(ThemeClickListener(dialog, this, 1))
                dialogView.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener(MultiClickListener(dialog, 9))
                return dialog
            }
        }
        // Ids not handled above get the base class's dialog, which may be null.
        return super.buildDialog(which)
    }

    private val finishReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The filter already limits the receiver to this action; the check compares the action
            // again before finishing.
            if (TextUtils.equals("finish_entrance_activity", intent.action)) {
                finish()
            }
        }
    }

    override fun getGAName(): String {
        return gaName
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onBackPressed() {
        // The result is set before super runs, because super finishes the activity and the caller
        // then receives RESULT_OK.
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        setContentView(R.layout.calrazo_scan_intro_activity)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setTitle(R.string.calrazo_connect)
        // Zero elevation removes the toolbar's shadow.
        ViewCompat.setElevation(mToolbar, 0f)
        mToolbar.setNavigationIcon(R.drawable.ic_back_green)
        findViewById<TextView>(R.id.calrazo_start_scan)?.setOnClickListener(SwitchClickListener(this, 8))
        // The registration here must stay paired with the unregister call in onDestroy.
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        IntentFilter("finish_entrance_activity").also { registerReceiver(finishReceiver, it) }
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(finishReceiver)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
