/*
 * Turns password and two-factor check results during account deletion into app broadcasts, and
 * records account-cancel tracking events. Every broadcast shares one action and a user id extra,
 * and callers add their own extras through a callback.
 */
package com.evernote.ui.expungeuser.presenter

import android.content.Intent
import app.ext.sendAppBroadcast
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import logging3.Timber as AppLogger

object ExpungeUserAuthPresenter {
    @JvmStatic
    fun notifyPasswordVerifyError(error: String?) {
        // A null or empty error sends no broadcast, only a log line.
        if (error.isNullOrEmpty()) {
            AppLogger.i { "no error appear when verify password" }
            return
        }
        AppLogger.i { "verify password error: $error" }
        // A failure is marked by user id -1, status 0 and the error text.
        sendAuthBroadcast(-1) {
            it.putExtra("status", 0)
            it.putExtra("error", error)
        }
    }

    @JvmStatic
    fun notifyPasswordVerifySuccess(userId: Int, isTwoFactorRequired: Boolean, twoFactorHint: String?) {
        AppLogger.i { "$userId verify password success, isTwoFactorRequired: $isTwoFactorRequired" }
        sendAuthBroadcast(userId) {
            it.putExtra("expunge_user_two_factor_required_extra", isTwoFactorRequired)
            it.putExtra("expunge_user_two_factor_hint_extra", twoFactorHint)
        }
    }

    @JvmStatic
    fun notifyTwoFactorVerifySuccess(userId: Int) {
        AppLogger.i { "$userId verify two factor success" }
        sendAuthBroadcast(userId) {}
    }

    private fun sendAuthBroadcast(userId: Int, configure: (Intent) -> Unit) {
        val intent = Intent("com.obnevio.action.EXPUNGE_USER_AUTH")
        intent.putExtra("expunge_user_auth_user_id_extra", userId)
        // Callers' extras are added after the user id, so a callback that reused its key would
        // replace it.
        configure(intent)
        Evernote.getAppContext().sendAppBroadcast(intent)
    }

    private fun trackCancelAccount(action: String, label: String?) {
        // A null label is tracked as an empty string.
        Tracker.trackEvent("Cancel_account", action, label ?: "", null, null)
        AppLogger.i { "action:$action label:$label" }
    }

    fun trackPopUp(label: String, channel: Int?) {
        // With a channel, its name is appended to the label, so label "start" with channel 2 gives
        // "start_email"; without a channel the label is used unchanged.
        trackCancelAccount("pop_up", channel?.let {
            "${label}_${channelName(it)}"
        } ?: label)
    }

    fun trackHome(label: String?) = trackCancelAccount("home", label)

    fun trackMessage(label: String?, channel: Int) = trackCancelAccount("message_" + channelName(channel), label)

    // Maps the verification channel code to its tracking label.
    private fun channelName(it: Int) = when (it) {
        1 -> "iphone"
        2 -> "email"
        3 -> "wx"
        else -> "unknown"
    }
}
