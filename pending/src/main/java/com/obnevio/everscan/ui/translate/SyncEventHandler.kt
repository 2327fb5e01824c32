/*
 * Handles sync events for a translate fragment, but only while it shows an upload in progress or a
 * failed upload. It reloads the material on the IO dispatcher, passes it to the fragment, then
 * chooses the next state from the material's sync state. On a successful sync it shows the parsed
 * translation or moves to ready-to-translate, and may start translating. On other sync states it
 * marks the upload as failed, first showing a limit dialog for oversized wav audio. The work runs
 * in the fragment's lifecycleScope, so it is cancelled with the fragment's lifecycle.
 */
package com.obnevio.everscan.ui.translate

import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.obnevio.R
import com.obnevio.everheadset.ui.ConfirmActionListener
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.library.TranslateManager
import com.obnevio.library.http.SyncEvent
import either.Either
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.obnevio.library.types.SyncState
import logging3.Timber as Logger

class SyncEventHandler(private val fragment: TranslateFragment) : (SyncEvent) -> kotlin.Unit {
    override fun invoke(event: SyncEvent) {
        // Events that arrive after the fragment is detached are ignored, because the code below
        // uses its resources and context.
        if (!fragment.isAdded) return
        if (event.syncType == 0
            && (fragment.state == TranslateState.UPLOADING ||
                    fragment.state == TranslateState.UPLOAD_ERROR)) {
            fragment.lifecycleScope.launch {
                // The blocking RxJava read runs on the IO dispatcher so the main thread never
                // waits; element 0 of the first emission is taken as the material.
                val loadedMaterial = withContext(Dispatchers.IO) {
                    Observable.create(
                        PresenterSubscriber(
                            fragment.material.materialId!!,
                            2
                        )
                    )
                        .subscribeOn(Schedulers.io()).blockingFirst().let {
                            it[0]
                        }
                }
                fragment.onMaterialLoaded(loadedMaterial)
                // The material is read back from the fragment after onMaterialLoaded, rather than
                // taken from loadedMaterial directly.
                val material = fragment.material

                if (material.syncState == SyncState.SUCCESS.id) {
                    if (material.translateComplete()) {
                        // A Left parse result falls back to ready-to-translate, the same as an
                        // incomplete translation.
                        TranslateManager.parseContent(material).also { result ->
                            if (result is Either.Right) {
                                fragment.updateContent(result.value)
                            }
                            if (result is Either.Left) {
                                fragment.updateState(TranslateState.READY_TO_TRANSLATE, null)
                            }
                        }
                    } else {
                        fragment.updateState(TranslateState.READY_TO_TRANSLATE, null)
                    }
                    // Outside preview, transfer type 2 starts translating the current language
                    // straight away.
                    if (fragment.type != TranslateFragment.Type.PREVIEW
                        && material.transferType == 2
                    ) {
                        fragment.translateCurrentLanguage()
                    }
                }
                // Unsynced and successful materials stop here; any other sync state falls through
                // to the error path.
                if (material.syncState == SyncState.UN_SYNC.id ||
                        material.syncState == SyncState.SUCCESS.id) {
                    return@launch
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - action_translate --- ${fragment.material.transferType} ------${fragment.material.mime} -----${fragment.material.resourceSize}")
                }
                // Large wav uploads exceed the offline transfer limit
                if (fragment.material.transferType != 2
                    && "audio/wav" == fragment.material.mime && fragment.material.resourceSize > fragment.maxSize
                ) {
                    // The dialog needs all three conditions; for example resourceSize of maxSize +
                    // 1 shows it, while a size equal to maxSize does not.
                    Tracker.trackEvent("EverSCAN", "audio_list_pro", "large", "show")
                    // The dialog cannot be cancelled, so the user must press a button; the
                    // negative button only closes it, and the positive one hands off to
                    // ConfirmActionListener.
                    AlertDialog.Builder(
                        fragment.context,
                    )
                        .setTitle(fragment.resources.getString(R.string.offline_transfer_limit_dialog_title))
                        .setMessage(fragment.resources.getString(R.string.offline_transfer_limit_dialog_desc))
                        .setCancelable(false)
                        .setNegativeButton(
                            fragment.resources.getString(R.string.offline_transfer_limit_dialog_confirm)
                        ) { _, _ ->
                        }
                        .setPositiveButton(
                            fragment.resources.getString(R.string.offline_transfer_limit_dialog_cancel),
                            ConfirmActionListener(fragment, 3)
                        )
                        .create()
                        .show()

                }
                // Runs for every other sync state, whether or not the dialog was shown.
                fragment.updateState(TranslateState.UPLOAD_ERROR, null)
            }
        }
    }
}
