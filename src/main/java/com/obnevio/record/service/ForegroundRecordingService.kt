/*
 * Runs audio recording as a foreground service on top of RecordingService, keeping an ongoing
 * notification on the recording channel and tracking elapsed time. Clients bind through
 * LocalBinder, register a RecordingListener, then call startRecording, which records the start
 * time, promotes the service to the foreground and starts a main-thread tick loop. The loop
 * reports getElapsedMillis and durationMs to the listener every 100 ms while recording is true and
 * the inherited state equals 2. startTime, resumeTime and pausedTotal are shared by the pause,
 * stop and elapsed-time methods, and finishRecording ends the loop and removes the notification.
 */
package com.obnevio.record.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.evernote.audio.RecordingService
import com.obnevio.R
import com.obnevio.record.ui.RecordingActivity
import logging2.Logger2 as Loggers
import java.io.File
import java.io.IOException

/**
 * 前台录音服务
 * 继承 RecordingService，添加前台能力 + 精确计时
 */
class ForegroundRecordingService : RecordingService() {

    /**
     * Binder returned from onBind; both accessors return this same service instance, getService
     * with the concrete type so callers reach setListener and setMeetingMode without a cast.
     */
    inner class LocalBinder : RecordingBinder() {
        fun getRecordingService(): RecordingService = this@ForegroundRecordingService

        override fun getService(): ForegroundRecordingService = this@ForegroundRecordingService
    }

    /**
     * Ticks come from a main-looper Handler, so this callback always runs on the main thread.
     */
    interface RecordingListener {
        fun onTimeTick(elapsedMs: Long, totalMs: Long)
    }

    private var listener: RecordingListener? = null
    /**
     * Total passed to onTimeTick; it starts at 5 * 60 * 1000 = 300000 and is overwritten with the
     * seconds argument on each startRecording.
     */
    private var durationMs: Long = 5 * 60 * 1000L
    /**
     * Wall-clock value from System.currentTimeMillis; 0 means not started, which makes
     * getElapsedMillis return 0.
     */
    private var startTime: Long = 0
    private var resumeTime: Long = 0
    /**
     * Accumulated paused milliseconds subtracted in getElapsedMillis; reset to 0 on each
     * startRecording.
     */
    private var pausedTotal: Long = 0
    /**
     * Gates the tick loop; set by startRecording and cleared by finishRecording.
     */
    private var recording: Boolean = false
    /**
     * Chooses the meeting or audio strings; read only when a notification is built, so a change
     * shows at the next build.
     */
    private var meetingMode: Boolean = false

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 每 100ms 通知一次 tick
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            val elapsed = getElapsedMillis()
            listener?.onTimeTick(elapsed, durationMs)

            // 录音进行中才继续轮询
            if (recording && state == 2) {
                // Reposts itself; once recording is false or state differs from 2, the loop stops
                // after this last tick, and pauseRecording posts a fresh one.
                handler.postDelayed(this, 100)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // 创建通知渠道（Android 8+ 必须）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to NotificationCompat.Builder in both
            // builders; lights, vibration and sound are off so the ongoing notification stays
            // quiet.
            val channel = NotificationChannel(
                "recording_channel",
                "录音服务",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "录音进行中"
                enableLights(false)
                enableVibration(false)
                setSound(null, null)
            }
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 启动前台服务
        startForeground(NOTIFY_ID, buildNotification())
        // START_STICKY asks the system to recreate the service after it is killed; startRecording
        // calls startForeground again with the same id.
        return START_STICKY
    }

    fun setMeetingMode(enabled: Boolean) {
        meetingMode = enabled
    }

    fun setListener(listener: RecordingListener?) {
        this.listener = listener
    }

    override fun onBind(intent: Intent?): IBinder? = binder

    @Throws(IOException::class)
    override fun startRecording(
        path: String?,
        startCallback: Runnable?,
        stopCallback: Runnable?,
        size: Long,
        seconds: Int
    ) {
        // Super runs first, so if it throws IOException no timing field changes and no tick loop
        // starts.
        super.startRecording(path, startCallback, stopCallback, size, seconds)
        recording = true
        startTime = System.currentTimeMillis()
        pausedTotal = 0

        durationMs = seconds.toLong()

        startForeground(NOTIFY_ID, buildNotification())
        // Posts the first tick at once; every later tick is scheduled by the runnable itself.
        handler.post(tickRunnable)
    }

    override fun pauseRecording() {
        super.pauseRecording()
        // Adds the interval since resumeTime to pausedTotal; resumeTime is set only by
        // stopRecording.
        pausedTotal += System.currentTimeMillis() - resumeTime
        // Sends the listener one update right away; the tick reposts itself only while state still
        // equals 2.
        handler.post(tickRunnable)
    }

    override fun stopRecording() {
        super.stopRecording()
        // getElapsedMillis (while state equals 3) and the next pauseRecording both measure from
        // this moment.
        resumeTime = System.currentTimeMillis()
        updateNotification()
    }

    override fun finishRecording(): File? {
        // The flag is cleared and pending ticks removed before super.finishRecording, so no tick
        // runs during finishing.
        recording = false
        handler.removeCallbacks(tickRunnable)
        // The also block runs after super returns, whatever the file (null included): it posts a
        // fresh notification and then removes it with stopForeground(true).
        return super.finishRecording().also {
            updateNotification()
            stopForeground(true)
        }
    }

    override fun onDestroy() {
        // Removes pending ticks so the listener is not called after the service is destroyed.
        handler.removeCallbacks(tickRunnable)
        stopForeground(true)
        super.onDestroy()
    }

    // ---- 计时 ----

    /**
     * 获取录音已录时长（毫秒）
     */
    fun getElapsedMillis(): Long {
        // Before any startRecording, startTime is 0 and so is the result.
        if (startTime == 0L) {
            return 0L
        }
        // While state equals 3 and resumeTime is set, the time since resumeTime also counts as
        // paused. Example: startTime 10000, now 25000, pausedTotal 2000, resumeTime 20000 gives
        // 25000 - 10000 - 2000 - 5000 = 8000.
        val pausedNow = if (state == 3 && resumeTime > 0) {
            System.currentTimeMillis() - resumeTime
        } else 0L
        return System.currentTimeMillis() - startTime - pausedTotal - pausedNow
    }

    /**
     * 获取当前录音文件路径
     */
    fun getRecordingPath(): String? {
        // Returns null when the recorder has no output file.
        val record = recorder.getOutputFile()
        return record?.path
    }

    private fun buildNotification(): Notification {
        val intent = Intent(this, RecordingActivity::class.java)
        // Tapping the notification opens RecordingActivity; updateNotification builds a
        // PendingIntent with the same target, request code 0 and FLAG_IMMUTABLE.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val title = if (meetingMode) {
            getString(R.string.recording_msg_meeting_recording)
        } else {
            getString(R.string.recording_msg_audio_recording)
        }
        val content = if (meetingMode) {
            getString(R.string.recording_msg_meeting_recording_desc)
        } else {
            getString(R.string.recording_msg_audio_recording_desc)
        }

        return NotificationCompat.Builder(this, "recording_channel")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .build()
    }

    /**
     * Rebuilds the notification buildNotification makes and posts it under NOTIFY_ID, replacing
     * the current one; it returns quietly if no NotificationManager is available.
     */
    private fun updateNotification() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
        getElapsedMillis()

        val title = if (meetingMode) {
            getString(R.string.recording_msg_meeting_recording)
        } else {
            getString(R.string.recording_msg_audio_recording)
        }
        val content = if (meetingMode) {
            getString(R.string.recording_msg_meeting_recording_desc)
        } else {
            getString(R.string.recording_msg_audio_recording_desc)
        }

        val builder = NotificationCompat.Builder(this, "recording_channel")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setOngoing(true)
        val intent = Intent(this, RecordingActivity::class.java)
        builder.setContentIntent(
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        )

        manager.notify(NOTIFY_ID, builder.build())
    }

    companion object {
        /**
         * Shared by startForeground and notify, so updates replace the foreground notification
         * instead of adding a second one.
         */
        private const val NOTIFY_ID = 1001

        init {
            Loggers.forTag("ForegroundRecordingService")
        }
    }
}
