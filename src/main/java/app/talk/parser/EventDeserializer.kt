/*
 * Turns a JSON stream event into the concrete Event subclass named by its event field, letting the
 * Gson context bind the rest of the object. Missing input, a missing event field or an unmatched
 * type become JsonParseException, so no null Event is returned.
 */
package app.talk.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.obnevio.ai.talk.session.AIGenerateQuestionEvent
import com.obnevio.ai.talk.session.CmdEvent
import com.obnevio.ai.talk.session.DONEEvent
import com.obnevio.ai.talk.session.Event
import com.obnevio.ai.talk.session.ExceptionEvent
import com.obnevio.ai.talk.session.ObjectEvent
import com.obnevio.ai.talk.session.PreEventMarker
import com.obnevio.ai.talk.session.PresetQuestionEvent
import com.obnevio.ai.talk.session.ReasoningEvent
import com.obnevio.ai.talk.session.TextEvent
import java.lang.reflect.Type

/**
 * 用于反序列化Event
 */
class EventDeserializer : JsonDeserializer<Event> {

    /**
     * Unlike command metadata, an event is never returned as null. A null json, a null event type,
     * an unrecognised type or a null context all end in JsonParseException.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Event {
        // A non-object element such as an array still throws IllegalStateException from
        // asJsonObject, not JsonParseException.
        val jsonObject = json?.asJsonObject ?: throw JsonParseException("No JSON object found")
        // The elvis catches only an absent event key; an event key holding JSON null throws
        // UnsupportedOperationException from asString.
        val eventType = jsonObject.get("event")?.asString ?: throw JsonParseException("No event type found")

        // The safe calls let a null context fall to the same elvis as an unknown type, so both
        // give a message such as "Failed to deserialize event of type TEXT"; matching is exact and
        // case-sensitive.
        val event = when (eventType) {
            "CMD" -> context?.deserialize<CmdEvent>(json, CmdEvent::class.java)
            "TEXT" -> context?.deserialize<TextEvent>(json, TextEvent::class.java)
            "PRESET_QUESTION" -> context?.deserialize<PresetQuestionEvent>(json, PresetQuestionEvent::class.java)
            "DONE" -> context?.deserialize<DONEEvent>(json, DONEEvent::class.java)
            "EXCEPTION" -> context?.deserialize<ExceptionEvent>(json, ExceptionEvent::class.java)
            "OBJECT" -> context?.deserialize<ObjectEvent>(json, ObjectEvent::class.java)
            "PRE_EVENT_MARKER" -> context?.deserialize<PreEventMarker>(json, PreEventMarker::class.java)
            "REASONING" -> context?.deserialize<ReasoningEvent>(json, ReasoningEvent::class.java)
            "AI_GENERATE_QUESTION" -> context?.deserialize<AIGenerateQuestionEvent>(json, AIGenerateQuestionEvent::class.java)
            else -> null
        } ?: throw JsonParseException("Failed to deserialize event of type $eventType")

        return event
    }
}
