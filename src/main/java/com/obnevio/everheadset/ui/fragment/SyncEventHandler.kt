/*
 * Reacts to sync events for the translate fragment, but only to syncType 0 and only while the
 * fragment is added. It reloads the material by id on the IO dispatcher and falls back to the
 * current material on any error. In UPLOADING or UPLOAD_ERROR state, the reloaded material
 * replaces the fragment's material and sets the next state. A successful sync shows stored content
 * or marks the material ready to translate. A failed sync may show an offline transfer limit
 * dialog and sets UPLOAD_ERROR. In CONTENT_SUCCESS state, only transferType is copied over.
 */
package com.obnevio.everheadset.ui.fragment

import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.obnevio.R
import com.obnevio.everheadset.translate.TranslateType
import com.obnevio.everheadset.viewmodel.ContentState
import com.obnevio.everheadset.viewmodel.updateContent
import com.obnevio.everheadset.viewmodel.updateState
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.http.SyncEvent
import either.Either
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.obnevio.library.types.SyncState
import logging3.Timber as Logger

internal class SyncEventHandler(
    private val fragment: SoldeLioTranslateFragment
) : Function1<SyncEvent, Unit> {
    override fun invoke(event: SyncEvent) {
        if (!fragment.isAdded) return
        // Other sync types are ignored.
        when (event.syncType) {
            0 -> {
                when {
                    fragment.translateState == ContentState.UPLOADING
                            || fragment.translateState == ContentState.UPLOAD_ERROR -> {
                        // Work runs in lifecycleScope, so it is cancelled with the fragment's
                        // lifecycle.
                        fragment.lifecycleScope.launch {
                            fragment.material = withContext(Dispatchers.IO) {
                                // blockingFirst waits on an IO thread, not the main thread. A null
                                // materialId, an empty list or a wrong element type throws, and
                                // the catch keeps the current material.
                                try {
                                    (Observable.create(
                                        PresenterSubscriber(
                                            fragment.material.materialId!!, 2
                                        )
                                    ).subscribeOn(Schedulers.io()).blockingFirst() as ArrayList<*>)[0] as Material
                                } catch (e: Throwable) {
                                    fragment.material
                                }
                            }
                            // Keeps the view model pointing at the same material object as the
                            // fragment.
                            fragment.tidyupViewModel.material = fragment.material

                            // UN_SYNC matches neither this block nor the error block below, so the
                            // state stays unchanged.
                            if (fragment.material.syncState == SyncState.SUCCESS.id) {
                                if (fragment.material.translateComplete()) {
                                    // A Right result carries displayable content. A Left result
                                    // means the content could not be read, so the material goes
                                    // back to READY_TO_TRANSLATE.
                                    val content = with(TranslateManager) { fragment.material.safelyContent }
                                    if (content is Either.Right) {
                                        fragment.updateContent(content.b)
                                    }
                                    if (content is Either.Left) {
                                        fragment.updateState(ContentState.READY_TO_TRANSLATE, null)
                                    }
                                } else {
                                    fragment.updateState(ContentState.READY_TO_TRANSLATE, null)
                                }
                                // A translation starts automatically only outside PREVIEW and when
                                // transferType is 2. If no language resolves, "ce" is passed.
                                if (fragment.type != SoldeLioTranslateFragment.Type.PREVIEW && fragment.material.transferType == 2) {
                                    fragment.stateModel.translate(
                                        fragment.material,
                                        fragment.resolveLanguage() ?: "ce",
                                        0,
                                        TranslateType.UNDEFINED.type
                                    )
                                }
                            }

                            // 同步异常
                            if (fragment.material.syncState != SyncState.UN_SYNC.id
                                && fragment.material.syncState != SyncState.SUCCESS.id
                            ) {
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(
                                        3, null, null,
                                        "[SCAN_PEN] - " +
                                                "action_translate --- ${fragment.material.transferType} ------${fragment.material.mime} -----${fragment.material.resourceSize}"
                                    )
                                }
                                // The limit is 300 * 1024 * 1024 = 314,572,800 bytes. A 400 MB wav
                                // with transferType 1 shows the dialog, while a 200 MB one, or any
                                // size with transferType 2, does not.
                                if (fragment.material.transferType != 2
                                    && fragment.material.mime == "audio/wav"
                                    && fragment.material.resourceSize > 300 * 1024 * 1024
                                ) {
                                    // The dialog cannot be cancelled by back or an outside touch.
                                    // Its positive button uses DialogClickListener2 kind 0, which
                                    // calls openAudioList on this fragment.
                                    AlertDialog.Builder(fragment.context)
                                        .setTitle(fragment.resources.getString(R.string.offline_transfer_limit_dialog_title))
                                        .setMessage(fragment.resources.getString(R.string.offline_transfer_limit_dialog_desc))
                                        .setCancelable(false)
                                        .setNegativeButton(
                                            fragment.resources.getString(R.string.offline_transfer_limit_dialog_confirm),
                                            EmptyClickListener.INSTANCE
                                        )
                                        .setPositiveButton(
                                            fragment.resources.getString(R.string.offline_transfer_limit_dialog_cancel),
                                            DialogClickListener2(fragment, 0)
                                        )
                                        .create().show()
                                }
                                // UPLOAD_ERROR is set whether or not the dialog was shown.
                                fragment.updateState(ContentState.UPLOAD_ERROR, null)
                            }
                        }
                    }
                    // In this state only transferType is taken from the reload, so the displayed
                    // material and content stay as they are.
                    fragment.translateState == ContentState.CONTENT_SUCCESS -> {
                        fragment.lifecycleScope.launch {
                            val material = withContext(Dispatchers.IO) {
                                try {
                                    (Observable.create(
                                        PresenterSubscriber(
                                            fragment.material.materialId!!, 2
                                        )
                                    ).subscribeOn(Schedulers.io()).blockingFirst() as ArrayList<*>)[0] as Material
                                } catch (e: Throwable) {
                                    fragment.material
                                }
                            }
                            fragment.material.transferType = material.transferType
                            fragment.tidyupViewModel.material = fragment.material
                        }
                    }
                }
            }
        }
    }
}
