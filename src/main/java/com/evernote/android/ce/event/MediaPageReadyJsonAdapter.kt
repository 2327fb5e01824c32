/*
 * Reads and writes MediaPageReady as an empty JSON object. fromJson consumes whatever object it is
 * given and discards every name and value. toJson always writes {}.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MediaPageReadyJsonAdapter(moshi: Moshi) : JsonAdapter<MediaPageReady>() {
    /**
     * With no names in the table, selectName returns -1 for every key, so the loop below skips all
     * of them.
     */
    private val options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): MediaPageReady {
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
        return MediaPageReady()
    }

    override fun toJson(writer: JsonWriter, value: MediaPageReady?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(MediaPageReady)"
}
