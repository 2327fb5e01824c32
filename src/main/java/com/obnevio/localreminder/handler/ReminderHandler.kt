/*
 * Subclasses implement the two checks. requestBootCheck and requestTimeChangedCheck post a message
 * of each type to a per-instance HandlerThread named after the subclass, and handleMessage
 * dispatches it there. The class also offers the next-day time window and cancellation of
 * WorkManager work by unique name.
 */
package com.obnevio.localreminder.handler

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.annotation.WorkerThread
import androidx.work.WorkManager
import com.evernote.Evernote
import logging.LocalReminderLogger
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentSkipListSet

/**
 * Runs reminder checks on its own handler thread; a request is dropped while the same one is still queued.
 */
abstract class ReminderHandler : Handler.Callback {
    /**
     * Holds a type from posting until handleMessage finishes, so a request is also dropped while
     * that check is running, not just while it is queued.
     */
    private val pendingMessages = ConcurrentSkipListSet<Int>()
    private val handler: Handler

    companion object {
        private const val MESSAGE_REMINDER_TIME_CHANGED = 1
        private const val MESSAGE_BOOT = 2
    }

    init {
        val handlerThread = HandlerThread(this::class.java.simpleName).also { it.start() }
        handler = Handler(handlerThread.looper, this)
    }

    @WorkerThread
    protected abstract fun onBootMessage()

    @WorkerThread
    protected abstract fun onTimeChangedMessage()

    fun requestBootCheck() {
        enqueueMessage(MESSAGE_BOOT)
    }

    fun requestTimeChangedCheck() {
        enqueueMessage(MESSAGE_REMINDER_TIME_CHANGED)
    }

    @Synchronized
    private fun enqueueMessage(type: Int) {
        // Synchronized so that two callers cannot both pass this check and post the same type
        // twice.
        if (handler.hasMessages(type) || pendingMessages.contains(type)) {
            return
        }
        LocalReminderLogger.logIfEnabled("${this::class.java.simpleName} send message " + if (type == MESSAGE_REMINDER_TIME_CHANGED) {
            "MESSAGE_REMINDER_TIME_CHANGED"
        } else {
            "MESSAGE_BOOT"
        })
        pendingMessages.add(type)
        handler.obtainMessage(type).sendToTarget()
    }

    override fun handleMessage(msg: Message): Boolean {
        try {
            when (msg.what) {
                MESSAGE_REMINDER_TIME_CHANGED -> onTimeChangedMessage()
                MESSAGE_BOOT -> onBootMessage()
                else -> {
                }
            }
        } finally {
            // Removed in finally so that a check which throws does not block later requests of its
            // type.
            pendingMessages.remove(msg.what)
        }
        return true
    }

    /**
     * Start is now with the seconds zeroed and the milliseconds kept; end is the same moment one
     * day later. For example, 14:30:45.123 gives 14:30:00.123 today through 14:30:00.123 tomorrow,
     * and the lenient Calendar carries the last day of the year into the next year.
     */
    fun getNextDayRange(): Pair<Long, Long> {
        val now = Date()
        val calendar = Calendar.getInstance()
        calendar.time = now
        calendar.set(Calendar.SECOND, 0)
        val startTime = calendar.timeInMillis

        val todayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
        calendar.set(Calendar.DAY_OF_YEAR, todayDayOfYear + 1)
        calendar.set(Calendar.SECOND, 0)
        val endTime = calendar.timeInMillis
        return Pair(startTime, endTime)
    }

    open fun cancelReminder(uniqueReminderTag: String) {
        // Blocks for the lookup; when no work exists under the name, nothing is cancelled or
        // logged.
        val workInfos = WorkManager.getInstance(Evernote.getAppContext()).getWorkInfosForUniqueWork(uniqueReminderTag).get()
        if (workInfos.isNullOrEmpty()) {
            return
        }
        WorkManager.getInstance(Evernote.getAppContext()).cancelUniqueWork(uniqueReminderTag)
        LocalReminderLogger.logInfo("cancel unique work $uniqueReminderTag in WorkManager")
    }
}
