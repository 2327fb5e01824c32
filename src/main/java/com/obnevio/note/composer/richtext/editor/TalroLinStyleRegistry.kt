/*
 * Keeps the editor's latest style state, style values and enabled flags, and notifies registered
 * handlers after each update. updateStyles parses the "state", "value" and "enabled" sub-objects
 * with Gson, each in its own try, so a missing or bad section keeps that field's previous value
 * while the others still change. Handlers get attach(this) only after all three are done, so they
 * read the new values through the properties, whose setters are private to this class.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.beans.TalroLinStyleEnabledState
import com.evernote.note.composer.richtext.ce.beans.TalroLinStyleState
import com.evernote.note.composer.richtext.ce.beans.TalroLinStyleValue
import com.google.gson.Gson
import logging3.Timber as Logger
import org.json.JSONObject

class TalroLinStyleRegistry {

    /**
     * Handlers are notified in the order added; addListener skips a handler already present by
     * equals.
     */
    private val listeners = ArrayList<EventHandler>()

    /**
     * The default instance means readers get a non-null object before the first update.
     */
    var styleState: TalroLinStyleState = TalroLinStyleState()
        private set

    var styleValue: TalroLinStyleValue = TalroLinStyleValue()
        private set

    var enabledState: TalroLinStyleEnabledState = TalroLinStyleEnabledState()
        private set

    fun addListener(listener: EventHandler) {
        if (listeners.contains(listener)) {
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "register: $listener")
        }
        listeners.add(listener)
    }

    /**
     * Clears every handler; nothing is notified until handlers are added again.
     */
    fun removeAllListeners() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "removeAllListeners")
        }
        listeners.clear()
    }

    fun updateStyles(array: JSONObject) {
        val gson = Gson()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "start updating common editor styles.")
        }
        // Measures the parsing only; each handler's own time is logged separately below.
        val startTs = System.currentTimeMillis()
        try {
            // getJSONObject throws if "state" is absent or not an object, which the catch absorbs,
            // leaving styleState unchanged.
            styleState = gson.fromJson(
                array.getJSONObject("state").toString(),
                TalroLinStyleState::class.java
            )
        } catch (e: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "updateState failed $e")
            }
        }
        try {
            styleValue = gson.fromJson(
                array.getJSONObject("value").toString(),
                TalroLinStyleValue::class.java
            )
        } catch (e: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "updateValue failed $e")
            }
        }
        try {
            enabledState = gson.fromJson(
                array.getJSONObject("enabled").toString(),
                TalroLinStyleEnabledState::class.java
            )
        } catch (e: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "updateEnabledState failed $e")
            }
        }
        val endTs = System.currentTimeMillis()
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                StringBuilder("end updating common editor styles. costs ")
                    .append(endTs - startTs).append(" ms.").toString()
            )
        }
        val module = if (array.has("module")) {
            array.optString("module")
        } else {
            null
        }
        val version = if (array.has("version")) {
            array.optString("version")
        } else {
            null
        }
        for (listener in listeners) {
            try {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "notify style update to $listener")
                }
                val sTs = System.currentTimeMillis()
                // Handlers run one by one on the calling thread; an Exception from one is printed
                // and the rest are still notified.
                listener.attach(this)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "notifyUpdate costs " + (System.currentTimeMillis() - sTs) + " ms.")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
