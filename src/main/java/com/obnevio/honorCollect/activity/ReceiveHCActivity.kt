/*
 * Receives a content-export intent, shows a saving message with a spinning ring, and hands the
 * parsed payload to HCController, registering itself as the SelectionListener first. onCreate
 * accepts only the expected action with an exportContent extra. Anything else, or a parse or
 * controller failure, starts the app's launch activity and finishes. When onSelectionChanged is
 * called, the activity picks a result message, stops the ring and finishes 300 ms later.
 * restartApp is used on several of these paths and starts the package's launch intent from the
 * application context.
 */
package com.obnevio.honorCollect.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.callback2.SelectionListener
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.honorCollect.HCController
import com.obnevio.honorCollect.model.HCEntity
import com.obnevio.honorCollect.view.CollectRingProgressBar
import com.obnevio.utils.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import splash.SplashPresenter

class ReceiveHCActivity: AppCompatActivity(), SelectionListener {

    /**
     * Looks up this package's own launch intent and starts it from the application context rather
     * than from this activity.
     */
    private fun restartApp() {
        val context = Evernote.getAppContext()
        val intent = context.getPackageManager()
            .getLaunchIntentForPackage(context.getPackageName())
        context.startActivity(intent)
    }

    override fun finish() {
        super.finish()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[HonorCollect] ReceiveHCActivity finish() $this")
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Called before super.onCreate so the window lays out edge to edge; with the transparent
        // status bar set below, the layout draws behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(bundle)
        window?.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.activity_receive_honor_collect)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[HonorCollect] ReceiveHCActivity onCreate()")
        }
        // The saving text and ring animation start before the intent is checked, so they appear
        // even on paths that finish at once.
        findViewById<TextView>(R.id.receive_honor_toast_text)?.text = getString(R.string.remind_clipper_saving)
        findViewById<CollectRingProgressBar>(R.id.receive_honor_crp)?.startAnimation()
        // Set to true inside the block before parsing and reset on failure, so a JSON or
        // controller failure is logged and takes the restart-and-finish path below.
        var isSupport = false
        // A missing action becomes an empty string, which fails the action comparison below.
        val action = intent.action ?: ""
        val isContainExportContent = intent.hasExtra("exportContent")
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null,
                "[HonorCollect] ReceiveHCActivity intent isSupport ? $action,$isContainExportContent")
        }
        // Both the exact action string and the exportContent extra are required; if either is
        // missing, the else branch runs and then the finish path.
        if ("com.hihonor.android.intent.action.ATOMIC_CAPABILITY" == action && isContainExportContent) {
            runCatching {
                isSupport = true
                // Falls back to an empty string if the extra cannot be read as a string; malformed
                // JSON makes fromJson throw, and control lands in onFailure.
                val exportContentJson = intent.getStringExtra("exportContent") ?: ""
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null,
                        "[HonorCollect] ReceiveHCActivity handleIntent() exportContentJson:::$exportContentJson")
                }
                val exportContent = GsonUtils.gson.fromJson(exportContentJson, HCEntity::class.java)
                SplashPresenter.debugEnabled = true
                // When no account is logged in, the launch activity is started, but the method
                // carries on and still starts the controller.
                if (!AccountUtils.accountManager().isLoggedIn()) {
                    restartApp()
                }
                // The listener is registered before start, so it is in place before the controller
                // begins its work.
                HCController.registerListener(this)
                HCController.start(exportContent)
                Evernote.onDeepLink(AccountUtils.accountManager().getAccount())
            }.onFailure {
                isSupport = false
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null,
                        "[HonorCollect] ReceiveHCActivity handleIntent() onFailure:::$it")
                }
            }
        } else {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null,
                    "[HonorCollect] ReceiveHCActivity intent:action or exportContent not support...")
            }
        }
        // isSupport is false here when the intent was rejected or the block threw, so the activity
        // relaunches the app and closes instead of waiting for onSelectionChanged.
        if (!isSupport) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[HonorCollect] ReceiveHCActivity handleIntent() false finish()")
            }
            restartApp()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[HonorCollect] ReceiveHCActivity onDestroy():$this")
        }
    }

    /**
     * All three arguments are nullable, and only an explicit true counts, so null behaves like
     * false.
     */
    override fun onSelectionChanged(success: Boolean?, abort: Boolean?, launchApp: Boolean?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null,
                "[HonorCollect] ReceiveHCActivity onFinish() success=$success,abort=$abort,launchApp=$launchApp")
        }
        // Runs on the main dispatcher through lifecycleScope, so the view updates happen on the UI
        // thread and are dropped if the activity is already destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            if (launchApp == true) {
                restartApp()
            }
            // success takes priority over abort: success=true with abort=true gives the success
            // text, success=null with abort=true gives cancel, and success=false with abort=false
            // gives the failed text.
            val messageRes = when {
                success == true -> R.string.remind_clipper_save_success
                abort == true -> R.string.cancel
                else -> R.string.remind_clipper_save_failed
            }
            findViewById<TextView>(R.id.receive_honor_toast_text)?.text = getString(messageRes)
            findViewById<CollectRingProgressBar>(R.id.receive_honor_crp)?.stopAnimation()
            // The 300 ms delay keeps the result text on screen briefly before the activity closes.
            findViewById<CollectRingProgressBar>(R.id.receive_honor_crp)?.postDelayed({
                finish()
            }, 300)
        }
    }
}
