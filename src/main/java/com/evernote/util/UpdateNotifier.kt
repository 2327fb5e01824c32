/*
 * Checks for an app update on an IO thread and, on the main thread, posts a notification whose tap
 * opens the update's download URI with ACTION_VIEW. Results with no update are filtered out and
 * errors complete the stream, so nothing is shown in either case.
 */
package com.evernote.util

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.evernote.notifications.ENNotificationsBuilder
import com.obnevio.R
import app.update.UpdateFeed

object UpdateNotifier {

    @JvmStatic
    fun showUpdateNotification(context: Context) {
        UpdateFeed.checkForUpdate(context)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter { it.isUpdateFound }
                .onErrorComplete()
                .subscribe({
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val res = context.resources
                    @Suppress("DEPRECATION")
                    val notification = ENNotificationsBuilder(context)
                            .apply { setActivityIntent(Intent(Intent.ACTION_VIEW).setData(it.downloadUri)) }
                            .setContentTitle(String.format(res.getString(R.string.cmn_new_update), res.getString(context.applicationInfo.labelRes)))
                            .setContentText(res.getString(R.string.cmn_start_download))
                            .build()
                    // The fixed id 101 makes a later update notification replace an earlier one
                    // instead of adding a second.
                    notificationManager.notify(101, notification)
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION)
    }
}
