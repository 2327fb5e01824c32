/*
 * Moshi adapter for the fieldless AiClientDisabledEvent: reading consumes one JSON object and
 * discards every member, and writing emits an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class AiClientDisabledEventJsonAdapter(moshi: Moshi) : JsonAdapter<AiClientDisabledEvent>() {

    /**
     * No names are registered, so selectName returns -1 for every key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String {
        return "GeneratedJsonAdapter(AiClientDisabledEvent)"
    }

    override fun fromJson(reader: JsonReader): AiClientDisabledEvent {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and its value must be skipped so the reader lands on the next
                    // member.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        return AiClientDisabledEvent()
    }

    override fun toJson(
        writer: JsonWriter,
        event: AiClientDisabledEvent?,
    ) {
        // Null is rejected here; callers wrap the adapter with nullSafe to allow it.
        Objects.requireNonNull(event, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.endObject()
    }
}
