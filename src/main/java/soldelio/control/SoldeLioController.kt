/*
 * Holds one shared SoldeLioService reference and forwards recording and translation calls to it.
 * bind clears the reference and starts the service with serviceConnection; once connected, the
 * binder's service is stored and refresh starts recording. Until then, and after clearService or
 * unbindService, each forwarding call does nothing and getters return fallbacks: null, an empty
 * string or list, false, or a fresh UUID.
 */
package soldelio.control

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.evernote.Evernote
import com.obnevio.everheadset.service.SoldeLioService
import com.obnevio.everheadset.translate.TranslateType
import com.obnevio.library.bean.TranslateText
import java.util.UUID
import logging3.Timber as AppLog
import app.speech.RecognitionType

object SoldeLioController {
    private var service: SoldeLioService? = null

    fun setService(s: SoldeLioService?) {
        service = s
    }

    /**
     * Exceptions from starting the service are logged at debug level and printed, not rethrown, so
     * service stays null.
     */
    fun bind(name: String, translateType: TranslateType = TranslateType.UNDEFINED) {
        try {
            service = null
            SoldeLioService.startRecordService(Evernote.getAppContext(), name, translateType, serviceConnection)
        } catch (e: Exception) {
            if (AppLog.isLoggable(Log.DEBUG, null)) {
                AppLog.log(Log.DEBUG, null, null, "bindService error: ${e.message}")
            }
            e.printStackTrace()
        }
    }

    fun setTransferLanguage(language: String) {
        service?.changeLanguage(language)
        // The isLoggable check skips building the message when INFO isn't logged.
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "[EVER_BUDS] - change transfer language to $language")
        }
    }

    fun setTranslateType(translateType: TranslateType) {
        service?.setTranslateType(translateType)
        if (AppLog.isLoggable(Log.INFO, null)) {
            AppLog.log(Log.INFO, null, null, "[EVER_BUDS] - change translate type to ${translateType.name}")
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (AppLog.isLoggable(Log.DEBUG, null)) {
                AppLog.log(Log.DEBUG, null, null, "SoldeLioController onServiceConnected")
            }
            // Expects the binder to be a LocalBinder; any other binder, or a null one, throws
            // here.
            val myBinder = service as SoldeLioService.LocalBinder
            SoldeLioController.setService(myBinder.service)
            // Recording starts as soon as the service connects, through refresh calling
            // startRecord.
            SoldeLioController.refresh()
        }
        // Only logs; the stored service reference is not changed here.
        override fun onServiceDisconnected(name: ComponentName?) {
            if (AppLog.isLoggable(Log.DEBUG, null)) {
                AppLog.log(Log.DEBUG, null, null, "SoldeLioController onServiceDisconnected")
            }
        }
    }

    fun getSessionId(): String? {
        // Returns the service's recording-time string, or null without a service.
        return service?.getRecordingTimeString()
    }

    fun cancel() {
        service?.disconnectRealtime()
    }

    fun setBizType(bizType: RecognitionType) {
        service?.setRecordMode(bizType)
    }

    fun unbindService() {
        try {
            Evernote.getAppContext().unbindService(serviceConnection)
            // service is cleared only when unbinding succeeds; if unbindService throws, for a
            // connection that isn't bound for instance, the trace is printed and the reference
            // stays.
            service = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stop() {
        service?.endRecord()
    }

    fun getLabel(): String {
        return service?.getRecordName() ?: ""
    }

    fun getTranslateTexts(): List<TranslateText> {
        return service?.getTranslateTexts() ?: listOf()
    }

    fun submitText(text: TranslateText): Boolean {
        // Reports whether the service holds the text as pending; false without a service.
        return service?.isPending(text) ?: false
    }

    fun isActive(): Boolean {
        return service?.isRecordingActive() ?: false
    }

    fun start() {
        // Adds a mark on the service; recording itself is started by refresh.
        service?.addMark()
    }

    fun pause() {
        service?.pauseRecord()
    }

    fun clearService() {
        service = null
    }

    fun resume() {
        service?.resumeRecord()
    }

    fun reset() {
        service?.saveTempMaterial()
    }

    fun getOrCreateSessionId(): String {
        // Without a service each call returns a new random UUID, so two such calls give different
        // ids.
        return service?.getSessionId() ?: UUID.randomUUID().toString()
    }

    fun refresh() {
        service?.startRecord()
    }

}
