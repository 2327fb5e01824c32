/*
 * Holds the editor's latest style state, style values and enabled flags, parsed with Gson from a
 * JSON update, and notifies registered listeners. updateStyles replaces each of the three parts on
 * its own, so a missing or malformed part keeps its previous object while the others still change.
 * Module and version change only when their keys are present. After parsing, each listener is
 * called in registration order with this manager and reads the new values through its getters. A
 * listener's exception is printed and does not stop the rest.
 */
package app.talrolin

import com.evernote.note.composer.richtext.ce.beans.TalroLinStyleEnabledState
import com.evernote.note.composer.richtext.ce.beans.TalroLinStyleState
import com.evernote.note.composer.richtext.ce.beans.TalroLinStyleValue
import com.google.gson.Gson
import logging3.Timber as Logger
import org.json.JSONObject

class TalroLinStyleManager {

    /**
     * Notification follows registration order, and addListener refuses duplicates.
     */
    private val listeners = arrayListOf<StyleUpdateListener>()

    var styleState: TalroLinStyleState = TalroLinStyleState()
        private set

    var styleValue: TalroLinStyleValue = TalroLinStyleValue()
        private set

    private var enabledState: TalroLinStyleEnabledState = TalroLinStyleEnabledState()

    private var module: String = "content"

    private var version: String = "1.0"


    /**
     * A read-only view of the enabled flags, which only updateStyles replaces.
     */
    val stateEnabled: TalroLinStyleEnabledState
        get() = enabledState


    /**
     * Adding the same listener twice has no effect, because contains compares with equals.
     */
    fun addListener(listener: StyleUpdateListener) {
        if (listeners.contains(listener)) {
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "register: $listener")
        }
        listeners.add(listener)
    }

    fun removeAllListeners() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "removeAllListeners")
        }
        listeners.clear()
    }

    /**
     * Expects object values under the keys state, value and enabled. getJSONObject throws on a
     * missing or non-object key; the catch logs it and keeps the old value. Everything runs on the
     * caller's thread, and listeners are called synchronously.
     */
    fun updateStyles(jsonObject: JSONObject) {
        val gson = Gson()

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "start updating common editor styles.")
        }
        val startTime = System.currentTimeMillis()


        try {
            styleState = gson.fromJson(jsonObject.getJSONObject("state").toString(), TalroLinStyleState::class.java)
        } catch (e: Throwable) {
            Logger.log(3, null, e, null)
        }

        try {
            styleValue = gson.fromJson(jsonObject.getJSONObject("value").toString(), TalroLinStyleValue::class.java)
        } catch (e: Throwable) {
            Logger.log(3, null, e, null)
        }

        try {
            enabledState = gson.fromJson(jsonObject.getJSONObject("enabled").toString(), TalroLinStyleEnabledState::class.java)
        } catch (e: Throwable) {
            Logger.log(3, null, e, null)
        }

        val finishTime = System.currentTimeMillis()

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "end updating common editor styles. costs "
                    + (finishTime - startTime) + " ms.")
        }

        if (jsonObject.has("module")) {
            module = jsonObject.optString("module")
        }

        if (jsonObject.has("version")) {
            version = jsonObject.optString("version")
        }

        // Listeners run only after every field is set, so each sees the whole update. Only
        // Exception is caught here, whereas the parsing steps above catch Throwable.
        listeners.forEach { lis ->
            try {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "notify style update to $lis")
                }
                val start = System.currentTimeMillis()
                lis.onStyleUpdated(this@TalroLinStyleManager)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "notifyUpdate costs ${System.currentTimeMillis() - start} ms.")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
