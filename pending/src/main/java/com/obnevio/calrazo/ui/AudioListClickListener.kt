/*
 * Handles taps on the audio list screen, and the type given at construction picks one of four
 * actions: start a device sync, open the purchase page in a web view, connect to the device, or
 * rename it. Each action reads or changes state on the fragment, such as its syncing flag, its
 * view model, its cached views and its account. The connect action sends non-premium accounts to
 * an upgrade screen instead. A sync sends one command, posts the fragment's timeout runnable to
 * run 20 seconds later, and then marks the fragment as syncing.
 */
package com.obnevio.calrazo.ui

import account.AccountUtil
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import app.calrazo.store.DeviceStore
import app.calrazo.material.OfflineSyncManager
import app.auth.ClickThrottle as ToastUtils
import com.evernote.client.Account2
import com.evernote.client.analytics.AnalyticsTracker
import app.config2.ConfigManager as ConfigurationManager
import app.image.ServiceLevel
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import logging3.Timber as Logger

/**
 * The type is fixed for the life of the listener, so every click takes the same branch; a type
 * outside 0 to 3 makes the click do nothing.
 */
class AudioListClickListener(private val type: Int, private val fragment: CalraZoAudioListFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // When isRapidClick returns true the tap is dropped and only logged, so a fast
                // double tap cannot send the sync command twice.
                if (ToastUtils.isRapidClick()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_PIN] - " + "calrazo checkTwice true in click sync view")
                    }
                    return
                }
                // The global OfflineSyncManager and the fragment's own flag must both be clear; if
                // either reports a sync in progress, no new command goes out.
                if (OfflineSyncManager.isSyncing()) {
                    if (Logger.isLoggable(5, null)) {
                        Logger.log(5, null, null, "[EVER_PIN] - calrazo is syncing ")
                    }
                    return
                }
                if (fragment.isSyncing()) {
                    if (Logger.isLoggable(5, null)) {
                        Logger.log(5, null, null, "[EVER_PIN] - calrazo is searching... ")
                    }
                    return
                }
                // The command is sent only when the fragment has a view model. The timeout
                // runnable is posted on the sync view with a delay of 20 * 1000 = 20000 ms, so it
                // runs 20 seconds after the tap.
                fragment.getCalraZoViewModel()?.sendSimpleCommand(0x62.toByte())
                (fragment.findCachedView(R.id.ever_pin_sync) as TextView).postDelayed(
                    fragment.getTimeoutRunnable(),
                    (20 * 1000).toLong()
                )
                // Once this flag is set, the fragment.isSyncing check above turns away later taps
                // for as long as the flag stays set.
                fragment.setSyncing(true)
                AnalyticsTracker.trackEvent("calrazo", "details_page", "sync_data", null)
            }

            // The purchase URL comes from configuration, with a built-in default when no value is
            // set. It is logged and then opened in WebActivity using the fragment's activity as
            // context.
            1 -> {
                if (ToastUtils.isRapidClick()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_PIN] - " + "calrazo checkTwice true in click evepinbuy view")
                    }
                    return
                }
                val purchaseUrl: String =
                    ConfigurationManager.getInstance()
                        .getValue("everrec_purchase_url", "https://shop.example/everrec/purchase") as String
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - " + "everRec purchaseUrl = " + purchaseUrl)
                }
                fragment.startActivity(
                    WebActivity.createIntent(
                        fragment.requireActivity(),
                        Uri.parse(purchaseUrl),
                        null
                    )
                )
            }

            2 -> {
                if (ToastUtils.isRapidClick()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_PIN] - " + "calrazo checkTwice true in click connect view")
                    }
                    return
                }
                // A non-premium account is sent to the upgrade carousel at PRO level, tagged
                // "calrazo", and the return keeps the connect logic from running.
                val account: Account2 = fragment.getAccount()
                if (!AccountUtil.isPremium(account)) {
                    fragment.startActivity(
                        NewTierCarouselActivity.createIntent(
                            fragment.getAccount(),
                            fragment.getHostContext(),
                            true,
                            ServiceLevel.PRO,
                            "calrazo"
                        )
                    )
                    return
                }
                // For a recycled device, 0 is posted to the connection state only when
                // checkBleReady returns true and a view model exists; postValue hands the value to
                // observers later on the main thread. For any other device the fragment queries
                // the device status instead.
                if (DeviceStore.instance!!.getDevice().recycled) {
                    if (fragment.checkBleReady()) {
                        val viewModel: CalraZoViewModel? = fragment.getCalraZoViewModel()
                        if (viewModel != null) {
                            val state: MutableLiveData<Int>? = viewModel.getConnectionState()
                            state?.postValue(0)
                        }
                    }
                } else {
                    fragment.queryDeviceStatus()
                }
            }

            3 -> {
                // Renaming is offered only when the view model reports status 3; a missing view
                // model or any other status leaves the tap with no effect.
                val viewModel: CalraZoViewModel? = fragment.getCalraZoViewModel()
                val deviceState: Int? = viewModel?.getCurrentStatus()
                if (deviceState != null && 3 == deviceState) {
                    val dialogView: View? = LayoutInflater.from(fragment.requireActivity())
                        .inflate(R.layout.calrazo_rename_dialog, null)
                    val etName = dialogView!!.findViewById<EditText>(R.id.calrazo_edit_name)
                    val error = dialogView.findViewById<TextView>(R.id.calrazo_name_error)
                    // The error TextView is handed to HintVisibilityWatcher, so edits in the name
                    // field can change it while the dialog is open.
                    etName.addTextChangedListener(HintVisibilityWatcher(error))
                    val builder = ENAlertDialogBuilder(
                        fragment.mActivity
                    )
                    // The save listener gets the fragment and the inflated view so it can read the
                    // entered name; cancel uses the shared RenameCancelListener instance. The
                    // analytics event fires when the dialog is shown, not when the name is saved.
                    builder.setView(dialogView)
                        .setTitle(R.string.everscan_detail_rename)
                        .setPositiveButton(
                            R.string.save,
                            RenameSaveListener(fragment, dialogView)
                        )
                        .setNegativeButton(
                            R.string.cancel,
                            RenameCancelListener.instance
                        ).show()
                    AnalyticsTracker.trackEvent("calrazo", "details_page", "change_name", null)
                }
            }
        }
    }
}
