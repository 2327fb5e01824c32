/*
 * Moshi adapter for the fieldless AiShowPaywallUpComingEvent: fromJson walks one object, ignores
 * every member and returns a new event, and toJson writes an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class AiShowPaywallUpComingEventJsonAdapter(moshi: Moshi) : JsonAdapter<AiShowPaywallUpComingEvent>() {

    /**
     * An empty name table makes every key count as unknown, so each one takes the -1 branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String {
        return "GeneratedJsonAdapter(AiShowPaywallUpComingEvent)"
    }

    override fun fromJson(reader: JsonReader): AiShowPaywallUpComingEvent {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Skipping the value as well as the name keeps nested objects or arrays from
                    // being read as members.
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        return AiShowPaywallUpComingEvent()
    }

    override fun toJson(
        writer: JsonWriter,
        event: AiShowPaywallUpComingEvent?,
    ) {
        // Fails on null input; a nullable value needs the adapter wrapped with nullSafe.
        Objects.requireNonNull(event, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.endObject()
    }
}
