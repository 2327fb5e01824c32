/*
 * Reads and writes Element as a JSON object with one optional value key. Unlike the rectangle
 * adapter, nothing here throws for absence or null: a missing key and an explicit null both give
 * Element(null).
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class ElementJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : JsonAdapter<Element>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "value")

    public override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("Element").append(')') }

    override fun fromJson(reader: JsonReader): Element {
        var value_: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated value key keeps the last one read.
                0 -> value_ = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped together with their values, including nested
                    // objects, so parsing continues at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Element(
            value = value_
        )
    }

    override fun toJson(writer: JsonWriter, value_: Element?) {
        if (value_ == null) {
            // Callers that need to write null must wrap this adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        nullableStringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
