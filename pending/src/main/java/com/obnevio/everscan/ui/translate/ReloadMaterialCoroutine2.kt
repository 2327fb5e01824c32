/*
 * Reloads a material off the main thread and then sets up the translate screen from it.
 * LoadMaterialCoroutine blocks on an RxJava Observable for the fragment's materialId, and invoke
 * runs it on Dispatchers.IO before handing the result to the fragment. In PREVIEW mode the save
 * and progress views are shown, and the code either shows parsed content or asks stateModel to
 * load or poll a translation. For other types it shows any parsed content, and for OFFLINE only it
 * maps upload and translate state onto a TranslateState.
 */
package com.obnevio.everscan.ui.translate

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.evernote.engine.gnome.ActionClickListener
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.obnevio.R
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import either.Either
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import marker.pen.ContentType
import com.obnevio.library.types.SyncState
import app.ai.AiTextHelper

class ReloadMaterialCoroutine2(private val fragment: TranslateFragment) {

    class LoadMaterialCoroutine(private val fragment: TranslateFragment) {
        suspend operator fun invoke(): Material {
            // This throws a NullPointerException when the fragment's material has no materialId,
            // before any query is built.
            val id = fragment.material.materialId!!
            val source = PresenterSubscriber(id, 2)
            // blockingFirst parks the calling thread until the first emission arrives, even though
            // the work is subscribed on Schedulers.io, so callers wrap this in an IO context.
            // Index 0 of that emission is the result, so an empty emission throws instead of
            // returning.
            return Observable.create(source).subscribeOn(Schedulers.io()).blockingFirst()[0]
        }
    }

    suspend operator fun invoke() {
        // The blocking load runs on Dispatchers.IO, and the code after this block resumes on the
        // coroutine's original dispatcher, where the fragment's views are touched.
        val loaded = withContext(Dispatchers.IO) {
            LoadMaterialCoroutine(fragment).invoke()
        }
        fragment.onMaterialLoaded(loaded)
        with(fragment) {
            // This is a snapshot of fragment.material taken after the first onMaterialLoaded call.
            // The when conditions below read this snapshot, while the stateModel calls and the
            // logs read this.material afresh each time.
            val material = this.material
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - material:${this.material}")
            }
            onMaterialLoaded(material)
            // PREVIEW takes its own path. Every other type goes to the else branch, where only
            // OFFLINE gets the upload and translate state mapping.
            if (type == TranslateFragment.Type.PREVIEW) {
                (findCachedViewById(R.id.state) as LinearLayout).visibility = View.GONE
                (findCachedViewById(R.id.action_translate) as CardView).visibility = View.GONE
                (findCachedViewById(R.id.save_to_note) as LinearLayout).visibility = View.VISIBLE
                AiTextHelper.updateVisibility(findCachedViewById(R.id.ai_document) as FrameLayout, TranslateManager.isCalraZoPlus(this.material))
                (findCachedViewById(R.id.llTranslateProgress) as LinearLayout).visibility = View.VISIBLE
                val result = when {
                    material.syncState == SyncState.UN_SYNC.id -> {
                    }

                    material.syncState == SyncState.FAILED_QUOTA.id -> {
                    }

                    material.syncState == SyncState.FAILED_NET.id -> {
                    }

                    material.syncState == SyncState.FAILED_SINGLE_LIMIT.id -> {

                    }

                    else -> {

                    }
                }

                when {
                    // When isSoldeLioOrPinPlus and isContentOutdated both hold, the translation is
                    // fetched again instead of parsed. Otherwise the stored content is parsed, and
                    // a parse failure also falls back to loadTranslation.
                    TranslateManager.isSoldeLioOrPinPlus(material) && TranslateManager.isContentOutdated(material) -> {

                        stateModel.loadTranslation(this.material, this.language)

                    }

                    else -> {
                        val result = TranslateManager.parseContent(material)
                        if (result is Either.Right) {
                            updateContent(fragment, result.right)
                        }
                        if (result is Either.Left) {
                            val error = result.left
                            stateModel.loadTranslation(this.material, this.language)
                        }
                    }
                }

                // This runs after the content step, so a material with translateState 1 can both
                // show its parsed content and start polling.
                when (material.translateState) {
                    1 -> {
                        updateState(fragment, TranslateState.TRANSLATING)
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[SCAN_PEN] - ##### translateState == 1 language = $language")
                        }
                        stateModel.pollTranslation(this.material, this.language)
                    }
                }
            } else {
                (findCachedViewById(R.id.action_translate) as CardView).setOnClickListener(ActionClickListener(this, 7))
                (findCachedViewById(R.id.llTranslateProgress) as LinearLayout).visibility = View.GONE
                (findCachedViewById(R.id.save_to_note) as LinearLayout).visibility = View.GONE
                AiTextHelper.updateVisibility(findCachedViewById(R.id.ai_document) as FrameLayout, false)
                (findCachedViewById(R.id.action_translate) as CardView).visibility = View.GONE


                // Parsed content is shown for every non-PREVIEW type before the state mapping, and
                // a Left result is ignored here.
                val result = TranslateManager.parseContent(material)
                if (result is Either.Right) {
                    updateContent(fragment, result.right)
                }
                // Types other than OFFLINE stop after the content step with no state change.
                when (type) {
                    TranslateFragment.Type.OFFLINE -> {
                        // Branches are checked in order, so upload outcomes win over translate
                        // state. For example, a material with syncState FAILED_NET and
                        // translateState 2 ends in UPLOAD_ERROR and never loads a translation. All
                        // three failure states map to UPLOAD_ERROR.
                        when {
                            material.syncState == SyncState.UN_SYNC.id -> {
                                updateState(fragment, TranslateState.UPLOADING)
                            }

                            material.syncState == SyncState.FAILED_QUOTA.id -> {
                                updateState(fragment, TranslateState.UPLOAD_ERROR)
                            }

                            material.syncState == SyncState.FAILED_NET.id -> {
                                updateState(fragment, TranslateState.UPLOAD_ERROR)
                            }

                            material.syncState == SyncState.FAILED_SINGLE_LIMIT.id -> {
                                updateState(fragment, TranslateState.UPLOAD_ERROR)
                            }

                            // transferType 2 starts translating the current language before
                            // isTranslating or translateState are looked at.
                            material.transferType == 2 -> {
                                translateCurrentLanguage()
                            }

                            TranslateManager.isTranslating(this.material) -> {
                                updateState(fragment, TranslateState.TRANSLATING)
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "[SCAN_PEN] - ###### material.isTranslating language = $language")
                                }
                                stateModel.pollTranslation(this.material, this.language)
                            }

                            material.translateState == 0 -> {
                                // Untranslated materials whose modeType is ContentType.MUSIC get
                                // RECORD_TYPE_MUSIC instead of READY_TO_TRANSLATE.
                                if (this.material.modeType == ContentType.MUSIC.type) {
                                    updateState(fragment, TranslateState.RECORD_TYPE_MUSIC)
                                } else {
                                    updateState(fragment, TranslateState.READY_TO_TRANSLATE)
                                }
                            }

                            // For translateState 2, stored content is used only when it is
                            // non-empty and localType equals transferType. If it is outdated, or
                            // those checks fail, the translation is fetched again.
                            material.translateState == 2 -> {
                                when {

                                    TranslateManager.isSoldeLioOrPinPlus(material) && TranslateManager.isContentOutdated(material) -> {
                                        stateModel.loadTranslation(this.material, this.language)
                                    }

                                    material.content?.isNotEmpty() == true &&
                                            this.material.localType == this.material.transferType -> {

                                        when (val result = TranslateManager.parseContent(material)) {
                                            is Either.Right -> {
                                                // A parse that succeeds with null or empty content
                                                // shows NOT_TEXT rather than an empty content view.
                                                if (result.right.content.isNullOrEmpty()) {
                                                    updateState(fragment, TranslateState.NOT_TEXT)
                                                } else {
                                                    updateContent(fragment, result.right)
                                                }
                                            }

                                            is Either.Left -> {
                                                val error = result.left
                                                // A stored translation that fails to parse shows
                                                // TRANSLATE_ERROR and also requests a fresh load.
                                                updateState(fragment, TranslateState.TRANSLATE_ERROR)
                                                stateModel.loadTranslation(this.material, this.language)
                                            }
                                        }
                                    }

                                    else -> {
                                        stateModel.loadTranslation(this.material, this.language)
                                        if (Logger.isLoggable(4, null)) {
                                            Logger.log(4, null, null, "[SCAN_PEN] - translate transferType:${this.material.transferType} lang:$language translateState:${this.material.translateState}")
                                        }
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                    }
                }
            }
        }
    }
}
