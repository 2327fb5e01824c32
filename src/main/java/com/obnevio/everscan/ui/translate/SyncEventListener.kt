/*
 * Reacts to sync events for the translate screen. An event goes on only if the fragment is added,
 * its syncType is 0 and the fragment is UPLOADING or UPLOAD_ERROR; the material is then reloaded
 * from MaterialStore off the main thread, and its sync state picks the next step. Success either
 * fills the content or moves to READY_TO_TRANSLATE, and may start an OCR translation; UN_SYNC does
 * nothing; any other state sets UPLOAD_ERROR, after a size-limit dialog for large WAV audio. All
 * state lives in the fragment.
 */
package com.obnevio.everscan.ui.translate

import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.evernote.client.analytics.AnalyticsTracker
import either.Either
import com.obnevio.library.TranslateManager
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.http.SyncEvent
import com.obnevio.library.types.SyncState
import logging3.Timber as Logger
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 云端传输通知监听器 */
internal class SyncEventListener(val fragment: TranslateFragment) :
        Consumer<SyncEvent> {
    override fun accept(event: SyncEvent) {
        // Drops events while the fragment is not added, before its scope, resources or context are
        // touched.
        if (!fragment.isAdded) {
            return
        }
        val localType = 0
        val eventType = event.syncType
        // 过滤非自己的通知
        if (eventType != localType) {
            return
        }
        val translateState = fragment.state
        // 过滤非自己的状态
        if (translateState == TranslateState.UPLOADING || translateState ==
                TranslateState.UPLOAD_ERROR) {
            // The store read runs on Dispatchers.IO; the rest resumes in the fragment's
            // lifecycleScope, where UI updates and the dialog happen.
            fragment.lifecycleScope.launch {
                fragment.material = withContext(Dispatchers.IO) {
                    // materialId must be non-null, and the store must emit a list with at least
                    // one entry; element 0 replaces fragment.material before syncState is read.
                    MaterialStore.loadMaterial(fragment.material.materialId!!)
                            .blockingFirst()[0]
                }
                val material = fragment.material
                when (material.syncState) {
                //当文件上传成功时
                    SyncState.SUCCESS.id -> {
                        // 1: audio transfer
                        if (material.transferType == 1) {
                            // safelyContent is read inside TranslateManager's scope; a Right value
                            // becomes the fragment's content, and a Left resets the state to
                            // READY_TO_TRANSLATE.
                            val result = TranslateManager.run { material.safelyContent }
                            when (result) {
                                is Either.Right -> fragment.updateContent(
                                        result.b)
                                else -> Unit
                            }
                            when (result) {
                                is Either.Left -> {
                                    fragment.updateState(
                                            TranslateState.READY_TO_TRANSLATE, null)
                                }
                                else -> Unit
                            }
                        } else {
                            // Every transferType other than 1, including 2, reaches
                            // READY_TO_TRANSLATE here before the OCR check below.
                            fragment.updateState(
                                    TranslateState.READY_TO_TRANSLATE, null)
                        }
                        // 2: OCR translate transfer
                        if (fragment.type != TranslateFragment.Type.PREVIEW && material.transferType == 2) {
                            // Falls back to "ce" when the arguments are null or hold no
                            // "key_lang".
                            val lang: String = fragment.arguments?.getString("key_lang")
                                    ?: "ce"
                            fragment.stateModel.translate(fragment.material, lang)
                        }
                    }
                    SyncState.UN_SYNC.id -> {

                    }
                    else -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "[SCAN_PEN] - action_translate --- ${material.transferType} ------${material.mime} -----${material.resourceSize}"
                            )
                        }
                        // Shown only for WAV audio with a transferType other than 2 and a size
                        // above fragment.maxSize: with maxSize 100, size 101 shows it and 100 does
                        // not; UPLOAD_ERROR follows either way.
                        if (material.transferType != 2 && material.mime == "audio/wav" && material.resourceSize > fragment.maxSize) {
                            AnalyticsTracker.logEvent(
                                    "EverSCAN",
                                    "audio_list_pro",
                                    "large",
                                    "show"
                            )
                            AlertDialog.Builder(fragment.context)
                                    .setTitle(fragment.resources.getString(com.obnevio.R.string.offline_transfer_limit_dialog_title))
                                    .setMessage(fragment.resources.getString(com.obnevio.R.string.offline_transfer_limit_dialog_desc))
                                    .setCancelable(false)
                                    .setNegativeButton(
                                            fragment.resources.getString(com.obnevio.R.string.offline_transfer_limit_dialog_confirm),
                                            AudioListCancelListener
                                    )
                                    .setPositiveButton(
                                            fragment.resources.getString(com.obnevio.R.string.offline_transfer_limit_dialog_cancel),
                                            AudioListConfirmListener(fragment)
                                    )
                                    .create()
                                    .show()
                        }

                        fragment.updateState(
                            TranslateState.UPLOAD_ERROR, null
                        )
                    }
                }
            }
        }
    }
}
