/*
 * Maps StartRecordAudioEvent to an empty JSON object. Reading requires an object but ignores its
 * contents. Writing produces {} and throws on a null value, so nullable use needs nullSafe().
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StartRecordAudioEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StartRecordAudioEvent>() {
    /**
     * The empty options make selectName return -1 for every key, so each key is skipped together
     * with its value, whether that value is nested or scalar.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): StartRecordAudioEvent {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StartRecordAudioEvent()
    }

    override fun toJson(writer: JsonWriter, value: StartRecordAudioEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StartRecordAudioEvent)"
}
