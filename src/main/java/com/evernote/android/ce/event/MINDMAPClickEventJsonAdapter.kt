/*
 * Converts MINDMAPClickEvent to and from a JSON object using Moshi's nullable String adapter for
 * its one "type" field. fromJson matches each name against a fixed options table and keeps the
 * last "type" value seen. toJson always writes the "type" key, even when its value is null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
class MINDMAPClickEventJsonAdapter(moshi: Moshi) : JsonAdapter<MINDMAPClickEvent>() {
    private val options = JsonReader.Options.of("type")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): MINDMAPClickEvent {
        reader.beginObject()
        // Stays null when the key is absent, which the event's nullable field accepts.
        var type: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MINDMAPClickEvent(
            type = type
        )
    }

    override fun toJson(writer: JsonWriter, value: MINDMAPClickEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(MINDMAPClickEvent)"
}
