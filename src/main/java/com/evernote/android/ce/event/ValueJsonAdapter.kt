/*
 * Converts Value to and from a JSON object holding just a guid key, using Moshi's String adapter
 * for the value.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class ValueJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Value>() {
    private val options: JsonReader.Options = JsonReader.Options
        .of("guid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "guid")

    override fun toString(): String = "GeneratedJsonAdapter(Value)"

    override fun fromJson(reader: JsonReader): Value {
        var guid: String? = null
        reader.beginObject()
        // Unknown keys are skipped, and if guid appears more than once, the last value wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    guid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("guid", "guid", reader)
                }
            }
        }
        reader.endObject()
        // A guid key holding JSON null has already thrown unexpectedNull; an object with no guid
        // key throws missingProperty here, after endObject.
        return Value(
            guid = guid ?: throw Util.missingProperty("guid", "guid", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Value?) {
        // Null is refused rather than written; wrap the adapter with nullSafe to emit JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("guid")
        stringAdapter.toJson(writer, value.guid)
        writer.endObject()
    }
}
