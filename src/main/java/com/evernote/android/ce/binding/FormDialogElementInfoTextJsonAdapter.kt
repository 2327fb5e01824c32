/*
 * Reads and writes FormDialogElementInfoText as a JSON object with type and content string keys.
 * One non-null string adapter handles both fields. A missing type falls back to infoText, matching
 * the constructor default, while a missing content throws.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class FormDialogElementInfoTextJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : JsonAdapter<FormDialogElementInfoText>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    public override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("FormDialogElementInfoText").append(')') }

    override fun fromJson(reader: JsonReader): FormDialogElementInfoText {
        var type: String? = null
        var content: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null is rejected for both keys, including type, which may be absent
                // but not null.
                0 -> type = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("type", "type", reader)
                1 -> content = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("content", "content", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped with their values, so extra fields in the input are
                    // tolerated.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"content":"Hi"} gives type infoText and content Hi, while {"type":"x"}
        // fails with missingProperty for content.
        return FormDialogElementInfoText(
            type = type ?: "infoText",
            content = content ?: throw Util.missingProperty("content", "content", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FormDialogElementInfoText?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        // type is written as stored, so a non-default tag from the input survives a round trip.
        stringAdapter.toJson(writer, value_.type)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
