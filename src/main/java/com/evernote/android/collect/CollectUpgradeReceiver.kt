/*
 * Runs once per main-process start and resets collect state for installs upgraded from a version
 * code at or below 1081130. The reset is posted through postShowTime, not run directly. When
 * collect is enabled, it marks the recent-images scan as not required and makes sure the job run
 * count is at least one.
 */
package com.evernote.android.collect

import android.content.Context
import com.evernote.android.arch.appstart.AppVersionInfo
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.ProcessType
import com.evernote.util.AccountUtils

/**
 * Handles reset logic on app upgrades
 */
class CollectUpgradeReceiver : ProcessStartedReceiver() {

    override fun onProcessStarted(context: Context, processType: ProcessType, versionInfo: AppVersionInfo) {
        // Process types other than MAIN do no upgrade work.
        if (processType != ProcessType.MAIN) {
            return
        }

        if (versionInfo.previousVersionCode <= 1081130L) {
            postShowTime(CollectUpgradeReceiver.UpgradeStorageReset(context, this))
        }
    }

    /**
     * Upgrade storage reset logic
     */
    private class UpgradeStorageReset(private val context: Context, private val receiver: CollectUpgradeReceiver) : () -> Unit {

        override fun invoke() {
            val manager = CollectManager.create(context)
            val adapter = manager.adapter
            val storage = manager.storage

            if (AccountUtils.features().isCollectEnabled()) {
                storage.isRecentImagesScanRequired = false

                // Incremented only from zero, so the count becomes 1 and existing counts stay
                // unchanged.
                if (storage.jobRunCount == 0) {
                    storage.incrementJobRunCount()
                }
            }
        }
    }
}
