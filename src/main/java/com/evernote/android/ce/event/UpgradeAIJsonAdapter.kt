/*
 * Turns UpgradeAI into the JSON object {} and back. Parsing consumes a whole object and throws
 * away its members. Serializing rejects null and otherwise writes an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpgradeAIJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpgradeAI>() {
    /**
     * Because no names are registered, every key read in fromJson is treated as unknown and
     * skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): UpgradeAI {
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
        return UpgradeAI()
    }

    override fun toJson(writer: JsonWriter, value: UpgradeAI?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UpgradeAI)"
}
