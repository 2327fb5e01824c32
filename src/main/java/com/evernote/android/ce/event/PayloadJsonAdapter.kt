/*
 * Maps Payload to a JSON object with the keys "execCommand" and "value", and passes the nested
 * value to whatever adapter the Moshi instance supplies for Value. fromJson skips unknown keys and
 * throws unless both keys are present and non-null. toJson writes the two keys in that order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PayloadJsonAdapter(moshi: Moshi) : JsonAdapter<Payload>() {
    private val options: JsonReader.Options = JsonReader.Options.of("execCommand", "value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "execCommand")

    /**
     * Looked up once, when this adapter is built, and reused on every call.
     */
    private val valueAdapter: JsonAdapter<Value> = moshi.adapter(Value::class.java, emptySet(), "value")

    override fun fromJson(reader: JsonReader): Payload {
        var execCommand: String? = null
        var value0: Value? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> execCommand = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("execCommand", "execCommand", reader)
                // A JSON null for value is rejected at once; if the key never appears,
                // missingProperty fires after endObject instead.
                1 -> value0 = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
                    reader)
            }
        }
        reader.endObject()
        // A repeated key keeps its last value, since each branch simply reassigns the local.
        return Payload(
            execCommand = execCommand ?: throw Util.missingProperty("execCommand", "execCommand", reader),
            value = value0 ?: throw Util.missingProperty("value__", "value", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Payload?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("execCommand")
        stringAdapter.toJson(writer, value.execCommand)
        writer.name("value")
        // The nested output is whatever valueAdapter writes, placed inline as this key's value.
        valueAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("Payload").append(')') }
}
