package com.obnevio.vocabulary.service

import android.content.Intent
import app.vocabulary.DirtyStateUpdater
import app.vocabulary.DirtyVocabularyLoader
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.AccountUtils
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.rxbus.RxBus
import com.obnevio.vocabulary.bean.ServerVocabularyPro
import com.obnevio.vocabulary.bean.VocabularyPushRequest
import com.obnevio.vocabulary.http.VocabularyConverter
import com.obnevio.vocabulary.http.VocabularyServiceFactory
import com.obnevio.vocabulary.http.VocabularySyncEvent
import com.obnevio.vocabulary.http.VocabularySyncType
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import logging3.Timber as Logger
import okhttp3.ResponseBody
import retrofit2.Callback

/**
 * Pushes the vocabulary rows marked dirty (added, changed or deactivated words) to the server,
 * marks them clean once the server took them, and posts a VocabularySyncEvent when the run ends,
 * so that the vocabulary screens close their progress dialog and reload the list.
 */
class VocabularySyncService : EvernoteJobIntentService() {

    companion object {
        /** Set while a run is queued or in flight; a second startSync meanwhile enqueues nothing. */
        internal val syncing = AtomicBoolean(false)

        /** Starts a run for the signed-in account; this variant shows no error toasts. */
        @JvmStatic
        fun startSync() {
            if (AccountUtils.accountManager().isLoggedIn() && syncing.compareAndSet(false, true)) {
                val intent = Intent()
                intent.putExtra("show_error_tips", false)
                EvernoteJobIntentService.JobEnqueuer.enqueue(VocabularySyncService::class.java, intent)
            }
        }
    }

    private var showErrorTips: Boolean = false

    override fun onHandleWork(intent: Intent) {
        showErrorTips = intent.getBooleanExtra("show_error_tips", true)
        try {
            // A loader failure gives an empty list, which ends the run like having nothing to push.
            val dirty: List<VocabularyPro> = Observable.create(DirtyVocabularyLoader).blockingFirst(ArrayList())
            if (dirty.isEmpty()) {
                finishSync(VocabularySyncType.COMPLETED)
                return
            }
            val words: List<ServerVocabularyPro> = VocabularyConverter().toServerVocabularies(dirty)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - VocabularySyncService push words size = ${words.size}")
            }
            val token = AccountUtils.accountManager().account.info().authToken() ?: ""
            @Suppress("UNCHECKED_CAST")
            VocabularyServiceFactory.getService().addWords(token, VocabularyPushRequest(words))
                ?.enqueue(VocabularySaveCallback(this, words) as Callback<ResponseBody?>)
                ?: finishSync(VocabularySyncType.FAILED)
        } catch (e: Exception) {
            // Nothing was sent, so no callback will end the run: it ends here.
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "[SCAN_PEN] - VocabularySyncService sync ex = $e")
            }
            finishSync(VocabularySyncType.FAILED)
        }
    }

    /** The server took the words: they are stored clean, stamped with the time of this sync. */
    fun onWordsSaved(words: List<*>, body: ResponseBody?) {
        body?.close()
        val guids = words.filterIsInstance<ServerVocabularyPro>().map { it.guid }
        Observable.create(DirtyStateUpdater(guids, System.currentTimeMillis()))
            .onErrorReturnItem(false)
            .subscribeOn(Schedulers.io())
            .subscribe { updated ->
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - VocabularySyncService words saved, dirty state updated = $updated")
                }
                finishSync(VocabularySyncType.COMPLETED)
            }
    }

    /** The request failed (not signed in on the server, or no connection): the rows stay dirty. */
    fun onSaveFailed() {
        finishSync(VocabularySyncType.FAILED)
    }

    /** The server refused the words: the rows stay dirty for the next run. */
    fun onSaveError() {
        finishSync(VocabularySyncType.FAILED)
    }

    fun shouldShowErrorToast(): Boolean = showErrorTips

    private fun finishSync(@VocabularySyncType syncType: Int) {
        syncing.set(false)
        val event = VocabularySyncEvent()
        event.syncType = syncType
        RxBus.getDefault().post(event)
    }
}
