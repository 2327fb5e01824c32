/*
 * Reads and writes CryptoBlockId as a JSON object holding one string key, id. Other keys are
 * skipped, and reading fails when id is absent or null. Writing emits just the id key.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CryptoBlockIdJsonAdapter(moshi: Moshi) : JsonAdapter<CryptoBlockId>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): CryptoBlockId {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws at once, and a repeated id key keeps the last value.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                -1 -> reader.skipName()
                    .also { reader.skipValue() }
            }
        }
        reader.endObject()
        // Reached when the object had no id key at all, including an empty object {}.
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        return CryptoBlockId(id)
    }

    override fun toJson(writer: JsonWriter, value: CryptoBlockId?) {
        // The adapter itself rejects null, so wrap it with nullSafe() for nullable values.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CryptoBlockId)"
}
