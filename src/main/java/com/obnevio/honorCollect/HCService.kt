/*
 * Runs as a service that takes exported content from a string extra and passes it to
 * HCController.startFromJson. On Android O and later, onCreate first creates the notification
 * channel and then enters the foreground; any failure there is only printed.
 */
package com.obnevio.honorCollect

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import logging3.Timber as AppLogger

class HCService : Service() {

    override fun onCreate() {
        super.onCreate()
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "[HonorCollect] HCService onCreate()")
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notification = NotificationCompat.Builder(this, "channel_id").build()
                val channel = NotificationChannel("channel_id", "Your Channel Name", NotificationManager.IMPORTANCE_DEFAULT)
                val notificationManager = getSystemService(NotificationManager::class.java)
                notificationManager?.createNotificationChannel(channel)
                // The channel is created just before this call so that the notification built with
                // "channel_id" refers to an existing channel.
                startForeground(1, notification)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "[HonorCollect] HCService onHandleWork()")
        // A missing intent or extra becomes an empty string, which is still passed to
        // startFromJson.
        val exportContent = intent?.getStringExtra("exportContent")?:""
        HCController.startFromJson(exportContent)
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "[HonorCollect] HCService onStartCommand()")
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // may deliver a null intent, which the line above maps to an empty string.
        return START_STICKY
    }

    /**
     * Binding is not supported; returning null refuses every bind request.
     */
    override fun onBind(intent: Intent?): IBinder? {
        if (AppLogger.isLoggable(4, null)) AppLogger.log(4, null, null, "[HonorCollect] HCService onBind()")
        return null
    }
}
