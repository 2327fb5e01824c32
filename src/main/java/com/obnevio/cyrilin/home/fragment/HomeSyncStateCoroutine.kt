/*
 * Turns offline sync events into the home fragment's sync progress dialog. run suspends while
 * collecting syncEventFlow and hands each SyncState to SyncStateCollector. A start shows progress
 * 1, each progress event shows a percentage, and the end swaps the dialog to a success or failure
 * icon and text. Two seconds later, DismissSyncDialogTask dismisses the dialog and clears the
 * fragment's reference.
 */
package com.obnevio.cyrilin.home.fragment

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import logging3.Timber
import com.obnevio.R
import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController
import kotlinx.coroutines.flow.FlowCollector
import sync.SyncState

class HomeSyncStateCoroutine(private val fragment: CyriLinHomeFragment) {

    suspend fun run() {
        MarkerOfflineAndOnlineDataController.syncEventFlow.collect(SyncStateCollector(fragment))
    }

    class SyncStateCollector(private val fragment: CyriLinHomeFragment) : FlowCollector<SyncState> {

        override suspend fun emit(value: SyncState) {
            Timber.d { "离线同步状态:$value" }
            when (value) {
                is SyncState.SyncStart -> {
                    // Progress is shown only when there is something to sync; a start with zero
                    // excerpts and zero books leaves the UI untouched.
                    if (value.totalExcerptNumbers != 0L || value.totalBookNumbers != 0) {
                        fragment.showSyncProgress(1)
                    }
                }
                is SyncState.SyncProgress -> {
                    val totalNumber = (value.totalExcerptNumbers + value.totalBookNumbers).toInt()
                    val remainNumber = (value.remainUnSyncedExcerptNumbers + value.remainUnSyncedBookNumbers).toInt()
                    // Integer percentage of items already synced: 10 excerpts and 10 books with 5
                    // left give (20 - 5) * 100 / 20 = 75.
                    val progress = (totalNumber - remainNumber) * 100 / totalNumber
                    fragment.showSyncProgress(progress)
                }
                is SyncState.SyncEnd -> {
                    // Views change only if a dialog exists; the progress bar and its text are
                    // hidden so only the result icon and messages remain.
                    fragment.syncProgressDialog?.let {
                        val isSyncSuccess = value.syncResult
                        val imageView = it.findViewById<ImageView>(R.id.iv_cyrilin_sync)
                        imageView.setImageResource(if (isSyncSuccess) R.drawable.ic_cyrilin_sync_success else R.drawable.ic_cyrilin_sync_failed)
                        val progress = it.findViewById<ProgressBar>(R.id.progress_evermerker_sync)
                        progress.visibility = View.GONE
                        val progresstv = it.findViewById<TextView>(R.id.tv_cyrilin_progress)
                        progresstv.visibility = View.GONE
                        val tvSync = it.findViewById<TextView>(R.id.tv_cyrilin_sync)
                        tvSync.setText(if (isSyncSuccess) R.string.cyrilin_minicard_sync_success else R.string.cyrilin_minicard_sync_failed)
                        val tvSyncTip = it.findViewById<TextView>(R.id.tv_cyrilin_sync_tip)
                        tvSyncTip.setText(if (isSyncSuccess) R.string.cyrilin_minicard_sync_success_desc else R.string.cyrilin_sync_failed_desc)
                    }

                    if (fragment.syncProgressDialog != null) {
                        // Posted to the main looper so the dismissal runs on the UI thread,
                        // leaving the result visible for two seconds.
                        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(DismissSyncDialogTask(fragment), 2000)
                    }
                }
            }
        }
    }

    class DismissSyncDialogTask(private val fragment: CyriLinHomeFragment) : Runnable {

        override fun run() {
            fragment.syncProgressDialog?.dismiss()
            // Clearing the reference makes later SyncEnd events find no dialog and skip both the
            // view update and another dismissal.
            fragment.syncProgressDialog = null
        }
    }
}
