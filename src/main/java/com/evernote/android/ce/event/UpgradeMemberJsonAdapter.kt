/*
 * Maps UpgradeMember to and from JSON as an object with no members. Reading drops all keys and
 * values and returns a fresh instance. Writing rejects null and produces {}.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpgradeMemberJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpgradeMember>() {
    /**
     * With nothing registered here, selectName returns -1 for each key, so the loop only ever
     * skips.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): UpgradeMember {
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
        return UpgradeMember()
    }

    override fun toJson(writer: JsonWriter, value: UpgradeMember?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UpgradeMember)"
}
