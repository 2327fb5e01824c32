package com.evernote.android.experiment

import analytics.AnalyticsHit
import analytics.AnalyticsTracker
import android.content.SharedPreferences
import app.util6.Clock
import java.util.concurrent.TimeUnit

/**
 * A tracker for Experiment allocations. This class ensures that each allocation is tracked
 * at most once within a 24-hour period.
 *
 * The allocation event is fired once an [Experiment] reports its allocated [group][ExperimentGroup]
 * for the first time within a 24 hour period.
 */
class ExperimentAllocationTracker(
        private val prefs: SharedPreferences,
        private val tracker: AnalyticsTracker,
        private val clock: Clock
) {

    // Synchronize all methods, they touch the disk
    private val lock = Any()
    /**
     * A missing key reads as 0, which marks an allocation never logged for that key.
     */
    private fun shouldLogAllocation(key: String, force: Boolean): Boolean {
        val previousTimestamp: Long = prefs.getLong(key, 0L)
        return when {
            previousTimestamp > 0L && force -> {
                // If the allocation has already been logged and this is a forced logging event,
                // return false to avoid an update.
                false
            }
            else -> clock.hasElapsedWithUnits(1L, TimeUnit.DAYS, previousTimestamp, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Drops every stored timestamp, so the next allocation of each experiment is logged again.
     */
    fun clearAll() {
        synchronized(lock) {
            prefs.edit().apply {
                clear()
                apply()
            }
        }
    }

    /**
     * Logs an allocation event to [AnalyticsTracker] and updates the timestamp of the last
     * allocation update in [SharedPreferences]. Only updates if the last allocation
     * timestamp occurred more than 24 hours ago from the [Experiment] allocation time.
     */
    fun <T : ExperimentGroup> logAllocation(experiment: Experiment<T>, group: T) {
        synchronized(lock) {
            // Keys are built from the experiment name here and from the id in logAllocationEvent,
            // so an id equal to a name shares one 24-hour window.
            val key = "${experiment.name}" + "_AllocationEventTimeStamp"
            if(shouldLogAllocation(key, false)) {
                val event = AnalyticsHit.Event.create(
                        "split_test",
                        experiment.name,
                        group.groupName,
                        0L,
                        true
                )
                tracker.send(event)
                // Update the timestamp in SharedPreferences
                prefs.edit().apply {
                    // The timestamp is written only after sending; apply() writes to disk
                    // asynchronously, but the in-memory value is visible at once to the next check
                    // under the lock.
                    putLong(key, clock.nowMillis())
                    apply()
                }
            }
        }

    }

    /**
     * Same 24-hour gate as logAllocation, but the event action comes from the caller instead of
     * the experiment name, and force suppresses repeats once a timestamp exists.
     */
    fun logAllocationEvent(experimentId: String, groupName: String, force: Boolean, action: String) {
        synchronized(lock) {
            val key  = experimentId + "_AllocationEventTimeStamp"
            if(shouldLogAllocation(key, force)) {
                val event = AnalyticsHit.Event.create(
                        "split_test",
                        action,
                        groupName,
                        0L,
                        true
                )

                tracker.send(event)
                // Update the timestamp in SharedPreferences
                prefs.edit().apply {
                    putLong(key, clock.nowMillis())
                    apply()
                }
            }
        }
    }
}
