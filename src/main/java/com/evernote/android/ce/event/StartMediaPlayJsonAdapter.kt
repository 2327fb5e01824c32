/*
 * Converts StartMediaPlay to and from JSON as an empty object. Reading walks the incoming object
 * and discards every member, and writing emits {}. Input that is not an object makes beginObject
 * throw.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StartMediaPlayJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StartMediaPlay>() {
    /**
     * No names are listed, so selectName returns -1 for every key and each key takes the skip
     * branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): StartMediaPlay {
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
        return StartMediaPlay()
    }

    override fun toJson(writer: JsonWriter, value: StartMediaPlay?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StartMediaPlay)"
}
