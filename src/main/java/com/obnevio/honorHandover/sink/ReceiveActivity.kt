/*
 * Receives incoming handover intents and checks both the action and the sending node. Launch
 * requests start the app's launcher screen and go to HonorHandoverManager.handleSinkLaunch. Data
 * handovers go to the manager once a user is logged in. Otherwise the intent is held in
 * pendingIntent while a broadcast receiver waits for the login result, which replays the intent on
 * success or fails the handover. A failure, whether from login or from a HandoverFailedEvent on
 * RxBus, shows a toast, shuts down the handover service and finishes the activity.
 */
package com.obnevio.honorHandover.sink

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.obnevio.rxbus.RxBus
import com.evernote.util.AccountUtils
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.honorHandover.HonorHandoverManager
import com.obnevio.honorHandover.event.HandoverFailedEvent
import com.obnevio.rxbus.RxBusSubscribe
import kotlinx.coroutines.launch
import logging3.Timber as AppLog

/**
 * 专门用来接收分布式接疆Intent的Activity
 */
class ReceiveActivity : AppCompatActivity() {

    /**
     * The data handover intent held while waiting for login. Only a later not-logged-in request
     * overwrites it, so the newest one is replayed.
     */
    private var pendingIntent: Intent? = null

    /**
     * Set only after registerReceiver returns without throwing. It stops the receiver from being
     * registered or unregistered twice.
     */
    private var loginReceiverRegistered = false

    /**
     * Lazy, so the receiver is built only when a login wait first needs it. Each broadcast it gets
     * is handled and then unregisters the receiver.
     */
    private val loginResultReceiver: Lazy<BroadcastReceiver> = lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                handleOnLoginResult(this@ReceiveActivity, intent)
                afterLoginResult(this@ReceiveActivity)
            }
        }
    }

    companion object {

        private fun handleOnLoginResult(self: ReceiveActivity, intent: Intent?) {
            // A status extra of 1 means success. A missing extra reads as 0, so a null intent or
            // absent status counts as a failed login.
            if (intent != null && intent.getIntExtra("status", 0) == 1) {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "handoverLog#ReceiveActivity handleOnLoginResult login success")
                }
                self.pendingIntent?.also { self.handleHandoverIntent(it) }
            } else {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "handoverLog#ReceiveActivity handleOnLoginResult login failed")
                }
                HonorHandoverManager.handoverIntent = null
                self.doHandoverFailed()
            }
        }

        private fun afterLoginResult(self: ReceiveActivity) {
            self.unregisterLoginResultReceiver()
        }

    }

    private fun doHandoverFailed() {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "handoverLog#ReceiveActivity doHandoverFailed, $this")
        }
        ToastUtils.show(R.string.txt_tip_handover_failed)
        HonorHandoverManager.deInitHandoverService()
        finish()
    }

    private fun handleHandoverIntent(intent: Intent) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "handoverLog#ReceiveActivity handleHandoverIntent intent=$intent, $this")
        }
        // Runs in lifecycleScope, so the manager call is cancelled if this activity is destroyed
        // first.
        lifecycleScope.launch {
            HonorHandoverManager.handleSinkIntent(this@ReceiveActivity, intent)
        }
    }

    private fun processIntent(intent: Intent?) {
        intent ?: return
        // A request is rejected only when the manager already has a peer node that differs from
        // nodeId. The first request, made while there is no current peer, is accepted.
        val newNodeId = intent.getStringExtra("nodeId")
        val curNodeId = HonorHandoverManager.peerNodeId
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "handoverLog#ReceiveActivity processIntent: curNodeId=$curNodeId, newNodeId=$newNodeId")
        }

        when (intent.action) {
            "com.hihonor.handover.ACTION_LAUNCH_APP" -> {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "handoverLog#ReceiveActivity processIntent: receive ACTION_LAUNCH intent, Show loading dialog for wait continuity file or msg")
                }
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "handoverLog#ReceiveActivity launchMain start")
                }
                // The launcher screen starts before the node check. A launch request from another
                // node still brings up the app, but it never reaches handleSinkLaunch.
                startActivity(packageManager.getLaunchIntentForPackage(packageName))
                if (curNodeId != null && !TextUtils.equals(newNodeId, curNodeId)) {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "handoverLog#ReceiveActivity handleOnSinkLaunch sink request from third device? abort")
                    }
                    return
                }
                HonorHandoverManager.handleSinkLaunch(intent)
            }
            "com.hihonor.handover.ACTION_APP_DATA_HANDOVER" -> {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "handoverLog#ReceiveActivity processIntent: receive ACTION_HANDOVER intent, prepare to handover")
                }
                if (curNodeId != null && !TextUtils.equals(newNodeId, curNodeId)) {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "handoverLog#ReceiveActivity processIntent: receive ACTION_HANDOVER request from third device($newNodeId), abort")
                    }
                    finish()
                    return
                }

                if (AccountUtils.accountManager().isLoggedIn()) {
                    handleHandoverIntent(intent)
                } else {
                    if (AppLog.isLoggable(4, null)) {
                        AppLog.log(4, null, null, "handoverLog#ReceiveActivity processIntent: receive ACTION_HANDOVER intent, not login, waiting...")
                    }
                    // The task goes to the background while waiting for login. Any earlier
                    // pendingIntent is replaced by this request.
                    moveTaskToBack(false)
                    this.pendingIntent = intent
                    if (loginReceiverRegistered) {
                        if (AppLog.isLoggable(4, null)) {
                            AppLog.log(4, null, null, "handoverLog#ReceiveActivity unregisterLoginResultReceiver, already registered? abort")
                        }
                        return
                    }
                    kotlin.runCatching {
                        // From TIRAMISU the register call takes an export flag, and
                        // RECEIVER_NOT_EXPORTED limits delivery to this app. Older versions
                        // restrict senders through the permission string instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            registerReceiver(loginResultReceiver.value,
                                IntentFilter("com.obnevio.action.LOGIN_RESULT"), Context.RECEIVER_NOT_EXPORTED)
                        } else {
                            registerReceiver(loginResultReceiver.value,
                                IntentFilter("com.obnevio.action.LOGIN_RESULT"), "com.obnevio.android.permission.APP_EVENT", null)
                        }
                        loginReceiverRegistered = true
                    }.onFailure {
                        if (AppLog.isLoggable(6, null)) {
                            AppLog.log(6, null, it, "handoverLog#ReceiveActivity registerLoginResultReceiver exception")
                        }
                    }
                }
            }
            else -> {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "handoverLog#ReceiveActivity processIntent: do nothing")
                }
                finish()
            }
        }
    }

    private fun unregisterLoginResultReceiver() {
        // Both the login broadcast and onDestroy call this method, so the flag stops a second
        // unregisterReceiver on a receiver that is already gone.
        if (!loginReceiverRegistered) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "handoverLog#ReceiveActivity unregisterLoginResultReceiver, not registered? abort")
            }
            return
        }
        kotlin.runCatching {
            unregisterReceiver(loginResultReceiver.value)
            loginReceiverRegistered = false
        }.onFailure {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, it, "handoverLog#ReceiveActivity unregisterLoginResultReceiver exception")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "handoverLog#ReceiveActivity onCreate:$intent， $this")
        }
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.white))
        processIntent(intent)
        // Registration comes after processIntent, so it happens even when processIntent has
        // already called finish. onDestroy undoes it.
        RxBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "handoverLog#ReceiveActivity onDestroy $this")
        }
        RxBus.getDefault().unregister(this)
        unregisterLoginResultReceiver()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Replaces the stored intent so later getIntent calls see the newest handover request
        // instead of the one from onCreate.
        intent = newIntent
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "handoverLog#ReceiveActivity onNewIntent:$newIntent, $this")
        }
        processIntent(newIntent)
    }

    override fun onStop() {
        super.onStop()
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "handoverLog# onStop $this")
        }
    }

    @Keep
    @RxBusSubscribe
    fun onRecHandoverFailedEvent(eventFailed: HandoverFailedEvent) {
        // Reached through RxBus while this activity is registered. It runs the same failure path
        // as a failed login.
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "handoverLog#ReceiveActivity receive handover failed event, $this")
        }
        doHandoverFailed()
    }
}
