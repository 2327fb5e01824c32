package events

import aimodel.AiModelBase
import com.evernote.android.ce.ai.AiError
import com.evernote.android.ce.ai.AiStatusChange
import com.obnevio.utils.GsonUtils

/**
 * Turns the events the AI editor page sends through handleJavascriptEvent (a name and its JSON
 * info) into AI event objects. An unknown name, missing info or JSON that does not parse gives
 * null.
 */
object CeEventFactory {

    /** The editor's event names, with the class each one's info parses into. */
    private val eventTypes: Map<String, Class<out AiModelBase>> = mapOf(
        "aiStatusChange" to AiStatusChange::class.java,
        "aiError" to AiError::class.java
    )

    @JvmStatic
    fun parse(eventName: String, info: String?): AiModelBase? {
        val type = eventTypes[eventName] ?: return null
        if (info.isNullOrEmpty()) return null
        return try {
            GsonUtils.gson.fromJson(info, type)
        } catch (e: Exception) {
            null
        }
    }
}
