/*
 * Wraps NotificationCompat.Builder so every notification starts with the "miscId" channel, lights,
 * auto-cancel, the current time, the normal small icon and a placeholder broadcast content intent.
 * The setters below override the channel, icon or content intent on the same builder and return
 * it, so they chain with the inherited setters. When several setters run, the last call wins.
 */
package com.evernote.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.clj.fastble.utils.GeneralUtils
import com.evernote.client.Account2
import com.evernote.client.AccountUtils
import com.obnevio.R

class ENNotificationsBuilder(private val context: Context) : NotificationCompat.Builder(
    context,
    "miscId"
) {
    init {
        // Lights use the default notification color, on for 300 ms and off for 1000 ms. The
        // dummy-action broadcast means a notification always has a content intent, even when
        // neither intent setter is called.
        setLights(
            ContextCompat.getColor(context, R.color.default_notification_color),
            300,
            1000
        ).setAutoCancel(true).setContentIntent(PendingIntent.getBroadcast(context, 0, Intent("com.evernote.common.action.DUMMY_ACTION"), GeneralUtils.addFlagsForSdk(0, true))).setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_notification_normal)
    }

    fun setActivityIntent(activityIntent: Intent): ENNotificationsBuilder {
        // Request code 0 is shared by both setters. FLAG_UPDATE_CURRENT lets a later activity
        // intent that matches an existing PendingIntent replace its extras.
        setContentIntent(PendingIntent.getActivity(context, 0, activityIntent, GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true)))
        return this
    }

    fun setBroadcastIntent(intent: Intent): ENNotificationsBuilder {
        setContentIntent(PendingIntent.getBroadcast(context, 0, intent, GeneralUtils.addFlagsForSdk(0, true)))
        return this
    }

    fun setErrorChannel(): ENNotificationsBuilder {
        setChannelId("errorId")
        setSmallIcon(R.drawable.ic_notification_fail)
        return this
    }

    fun setMessageChannel(account: Account2): ENNotificationsBuilder {
        // The account sort key is appended to the channel id, so each account gets its own message
        // channel id.
        setChannelId("messagesId" + AccountUtils.getAccountSortKey(account))
        setSmallIcon(R.drawable.ic_stat_notify_message)
        return this
    }
}
