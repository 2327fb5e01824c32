/*
 * Imports a file given as a path or URI string into the material library, and saves scanned text
 * as vocabulary notes, reporting results through listeners. Both import methods wrap the parsed
 * URI and its MIME type in an IntentUris.SharedItem and pass that to a MaterialSource. They then
 * subscribe on the RxJava IO scheduler, so MaterialAcceptor or ErrorHandler receives the outcome.
 * The try blocks cover only the synchronous setup, so failures after subscription reach
 * ErrorHandler, not the catch. The two save methods both delegate to
 * ScanVocabularyUtils.saveVocabularyNote.
 */
package com.obnevio.everscan.material

import android.net.Uri
import android.text.TextUtils
import com.evernote.util.IntentUris
import com.obnevio.everscan.device.EverScanType as DeviceType
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.library.bean.TranslateText
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger

class ScanExcerptSaver {
    fun importFile(fileName : String, mimeType : String, source : Int, vacabularyIds : ArrayList<Long>?,
                   captionsList : List<TranslateText>?, createTime : Long, shouldExit : Boolean, callback : ImportListener){
        // Passing any captions gives content type 2. A null or empty caption list gives 0.
        val contentType : Int = if (captionsList.isNullOrEmpty()) {0} else { 2 }
        try{
            // An empty fileName reports an error and starts no import.
            if(TextUtils.isEmpty(fileName)){
                callback.onError("fileName is NULL")
            }else {
                val mediaRequest = IntentUris.SharedItem()
                mediaRequest.uri = Uri.parse(fileName)
                mediaRequest.mimeType = mimeType
                // The source argument inside this call still refers to the parameter, because the
                // new local is not in scope until its declaration ends.
                val source = MaterialSource(mediaRequest, source,createTime, contentType, captionsList, vacabularyIds)
                // subscribeOn moves the subscription to an IO thread, so this call returns at
                // once. With no observeOn, results reach the two handlers on that thread.
                Observable.create(source)
                        .subscribeOn(Schedulers.io())
                        .subscribe(MaterialAcceptor(callback, shouldExit, captionsList), ErrorHandler(callback))
            }
            
        }catch (e : Exception){
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - save to library error = $e")
            }
            callback.onError(e.toString())
            Logger.log(6, null, e, null)

        }
    }

    /**
     * Device imports fix the options: the current time as creation time, content type 0, empty
     * caption and id lists, and an exit flag of true.
     */
    fun importDeviceScan(fileName : String, mimeType : String, callback : ImportListener){
        try {
            val deviceInfo = EverScanDeviceManager.getCurrentDevice()
            // The source code is 1 only when a current device reports the PRO type. No device, or
            // any other type, gives 0.
            val type = if (deviceInfo != null) {
                if (deviceInfo.everScanType == DeviceType.PRO) 1 else 0
            } else {
                0
            }

            if(TextUtils.isEmpty(fileName)){
                callback.onError("fileName is NULL")
            }else {
                val mediaRequest = IntentUris.SharedItem()
                mediaRequest.uri = Uri.parse(fileName)
                mediaRequest.mimeType = mimeType
                val captionsList : MutableList<TranslateText> = mutableListOf()
                val templates : ArrayList<Long> = ArrayList()
                val time = System.currentTimeMillis()
                val source = MaterialSource(mediaRequest, type,time, 0, captionsList, templates)
                Observable.create(source)
                        .subscribeOn(Schedulers.io())
                        .subscribe(MaterialAcceptor(callback, true, captionsList), ErrorHandler(callback))
            }

        }catch (e : Exception){
            callback.onError(e.toString())
            Logger.log(6, null, e, null)
        }
    }

    /**
     * Passes false and an empty id string, where saveToLibraryWithIds passes true and the caller's
     * ids.
     */
    fun saveToLibrary(title : String, data : String, callback : ScanSaveListener){
        try {
            ScanVocabularyUtils().saveVocabularyNote(title, data, callback, false, "")
        }catch(e : Exception){
            callback.onError(e.toString())
            Logger.log(6, null, e, null)
        }
    }

    fun saveToLibraryWithIds(title : String, data : String, ids : String, callback : ScanSaveListener){
        try {
            ScanVocabularyUtils().saveVocabularyNote(title, data, callback, true, ids)
        }catch (e : Exception){
            callback.onError(e.toString())
            Logger.log(6, null, e, null)
        }
    }

    companion object{
        /**
         * One shared instance is built on the first read of instance, using Kotlin lazy in its
         * default synchronized mode.
         */
        private val lazy = lazy { ScanExcerptSaver() }
        val instance : ScanExcerptSaver by lazy
    }

}
