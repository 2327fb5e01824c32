/*
 * Counts online pen dots in memory and reports the count as one tracking event when a dot arrives
 * 60 seconds or more after the last report, or on reset. The unreported count can also be saved to
 * per-user file preferences, where checkPendingRecord picks it up and reports it later. Each
 * report writes zero back to that preference.
 */
package com.obnevio.ralverix.util

import com.evernote.AppPreferences
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import logging3.Timber as LogWriter
import app.sync.SyncUtils
import java.util.concurrent.atomic.AtomicInteger

object OnlineWriteTracker {
    /**
     * Zero means no dot has come since start or the last reset, so the next dot starts a new
     * 60-second window.
     */
    private var lastFlushTime: Long = 0
    private val onlineDotCount = AtomicInteger(0)
    fun recordOnlineDot() {
        onlineDotCount.incrementAndGet()
        val currentTime = System.currentTimeMillis()
        if (lastFlushTime == 0L) {
            lastFlushTime = currentTime
        }
        val timeSinceLastFlush = currentTime - lastFlushTime
        // Example: a first dot at t=0 sets lastFlushTime; a dot at t=60000 ms reports every dot
        // counted so far, this one included.
        if (timeSinceLastFlush >= 60 * 1000) {
            lastFlushTime = currentTime
            flushRecord()
        }
    }

    fun checkPendingRecord() {
        val key = "${AccountUtils.accountManager().account.userId}_online_write_record"
        val onlineWriteCount = AppPreferences.getIntFromFile("ever_pen_prefer", key, 0)
        if (LogWriter.isLoggable(4, null)) {
            LogWriter.log(4, null, null, "yx_bluetooth" + "RALVERIX RalveRixTrack checkIfTrackOnlineWriteFromPref： count：$onlineWriteCount")
        }
        if (onlineWriteCount > 0) {
            trackOnlineWrite(onlineWriteCount)
        }
    }

    fun resetTracker() {
        // Reports pending dots and zeroes the count in one step, so none are dropped.
        flushRecord()
        lastFlushTime = 0
    }

    fun saveRecordToPref() {
        // When the count is zero nothing is written, so a count saved earlier stays in place.
        if (onlineDotCount.get() > 0) {
            if (LogWriter.isLoggable(4, null)) {
                LogWriter.log(4, null, null, "yx_bluetooth" + "RALVERIX RalveRixTrack saveOnlineWriteRecordToPref： onlineDotCount：${onlineDotCount.get()}")
            }
            val key = "${AccountUtils.accountManager().account.userId}_online_write_record"
            AppPreferences.writeIntToFile("ever_pen_prefer", key, onlineDotCount.get())
        }
    }

    private fun flushRecord() {
        // getAndSet takes the count and zeroes it in one atomic step, so dots counted after this
        // go to the next report.
        val count = onlineDotCount.getAndSet(0)
        if (count > 0) {
            trackOnlineWrite(count)
        }
    }

    private fun trackOnlineWrite(dotCount: Int) {
        if (dotCount > 0) {
            if (LogWriter.isLoggable(4, null)) {
                LogWriter.log(4, null, null, "yx_bluetooth" + "RALVERIX RalveRixTrack trackOnlineWrite： onlineDotCount：$dotCount")
            }
            trackEvent("online", "data", Pair("lattice", dotCount.toString()))
            val key = "${AccountUtils.accountManager().account.userId}_online_write_record"
            // Clears the saved count once reported, so checkPendingRecord does not report the same
            // dots again.
            AppPreferences.writeIntToFile("ever_pen_prefer", key, 0)
        }
    }

    fun trackEvent(category: String, action: String, vararg pairs: Pair<String, String>) {
        val map = HashMap<String, String>()
        // The user id goes in first, so a pair with the same key overwrites it.
        SyncUtils.putUserId(map, "user_id")
        for (pair in pairs) {
            map[pair.first] = pair.second
        }
        Tracker.trackEvent("yx_pen", category, action, null, map)
    }
}
