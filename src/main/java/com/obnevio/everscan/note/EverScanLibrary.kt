/*
 * Exposes entry points that turn a file URI into a library Material or create vocabulary notes.
 * The two import methods wrap the URI in a SharedItem and hand it to EntryImportSource, then
 * subscribe on the RxJava io scheduler. They return at once, and the results arrive later at
 * MaterialReadyHandler or ImportErrorHandler, which are given the importCallback. Failures raised
 * before or while subscribing, such as an empty file name, are reported to the callback directly
 * by these methods. The vocabulary methods delegate straight to VocabularyNoteComposer and differ
 * only in the arguments they pass.
 */
package com.obnevio.everscan.note

import android.net.Uri
import android.text.TextUtils
import com.evernote.ui.templates.gallery.CaseConsumer
import com.evernote.ui.templates.gallery.MultiCaseConsumer
import com.evernote.util.IntentUris
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.library.bean.TranslateText
import io.reactivex.internal.operators.observable.ObservableCreate
import logging3.Timber as Logger

@Suppress("UNUSED")
class EverScanLibrary {

    fun importFile(fileName: String?,
                   mimeType: String?,
                   transferType: Int,
                   marks: ArrayList<Long>?,
                   translateContents: List<TranslateText>?,
                   createTime: Long,
                   showErrorToast: Boolean,
                   importCallback: LibraryImportCallback) {
        // This value goes to EntryImportSource as its localType, so the record's localType and
        // transferType become 2 when translations are given and 0 otherwise; the transferType
        // parameter here becomes the record's source.
        val itemTranslateState = if (translateContents.isNullOrEmpty()) 0 else 2
        try {
            // TextUtils.isEmpty is true for both null and "", so either case ends here without
            // starting an import.
            if (TextUtils.isEmpty(fileName)) {
                importCallback.onError("fileName is NULL")
                return
            }
            val uri = Uri.parse(fileName)
            val entry = IntentUris.SharedItem()
            entry.uri = uri
            entry.mimeType = mimeType

            val entryImportSource = EntryImportSource(
                entry,
                transferType, true,
                createTime,
                itemTranslateState,
                translateContents,
                marks
            )
            // No observeOn is applied, so EntryImportSource runs on an io scheduler thread and its
            // emissions reach the consumers there, not on the caller's thread; the completion and
            // subscription hooks do nothing.
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(entryImportSource)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                    MultiCaseConsumer(MaterialReadyHandler(importCallback, true,
                        showErrorToast, translateContents), 6),
                    CaseConsumer(ImportErrorHandler(importCallback), 5),
                    io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        } catch (e: Exception) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - save to library error = $e")
            }
            importCallback.onError(e.toString())
            logging3.Timber.e(e)
        }
    }

    fun createRecordingNote(fileName: String,
                            mimeType: String?, importCallback: LibraryImportCallback) {
        try {
            // isProType is passed as the record's transferType: 1 when a connected device reports
            // a pro or pro-plus type, otherwise 0, including when no device is connected.
            var isProType = 0
            if (EverScanDeviceManager.getCurrentDevice() == null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - createRecordingNote getCurrentConnectedDevice() = null")
                }
            } else {
                // The device is read again and null-checked, because the result of the earlier
                // call is not kept.
                val device: EverScanDeviceInfo? = EverScanDeviceManager.getCurrentDevice()
                if (device != null) {
                    val type = device.everScanType
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[SCAN_PEN] - createRecordingNote getEverScanType() = $type")
                    }
                    if (type.isProOrProPlus()) {
                        isProType = 1
                    }
                }
            }
            // Both lists stay empty, so the recording record gets translateState 0, and the same
            // empty list is passed to MaterialReadyHandler.
            val contentList = ArrayList<TranslateText>()
            val identificationList = ArrayList<Long>()

            val curTime = System.currentTimeMillis()
            if (TextUtils.isEmpty(fileName)) {
                importCallback.onError("fileName is NULL")
                return
            }
            val uri = Uri.parse(fileName)
            val entry = IntentUris.SharedItem()
            entry.uri = uri
            entry.mimeType = mimeType

            val entryImportSource = EntryImportSource(
                entry,
                isProType, true,
                curTime,
                0,
                contentList,
                identificationList
            )
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(entryImportSource)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                    MultiCaseConsumer(MaterialReadyHandler(importCallback, true,
                        true, contentList), 6),
                    CaseConsumer(ImportErrorHandler(importCallback), 5),
                    io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        } catch (e: Exception) {
            importCallback.onError(e.toString())
            logging3.Timber.e(e)
        }
    }

    fun translate(title: String, data: String, callback: NoteUpdateListener?) {
        try {
            // This passes an empty dictionary type and empty ids with false, while
            // lookupDictionary passes its own values with true. Exceptions thrown synchronously go
            // to the callback if one is given; otherwise they are only logged.
            VocabularyNoteComposer().createVocabularyNote(title, data, "", callback, false, "")
        } catch (e: Exception) {
            callback?.onError(e.toString())
            logging3.Timber.e(e)
        }
    }

    fun lookupDictionary(title: String, data: String, ids: String, dictionaryType: String, callback: NoteUpdateListener?) {
        try {
            VocabularyNoteComposer().createVocabularyNote(title, data, dictionaryType, callback, true, ids)
        } catch (e: Exception) {
            callback?.onError(e.toString())
            logging3.Timber.e(e)
        }
    }

    companion object {
        /**
         * Created once on first access, with initialization held under a lock so concurrent
         * callers get the same instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EverScanLibrary() }
    }
}
