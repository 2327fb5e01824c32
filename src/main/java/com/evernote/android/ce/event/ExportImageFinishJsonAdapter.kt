/*
 * Moshi adapter that maps ExportImageFinish to and from a JSON object with the keys success and
 * result. Both are required, so reading fails on a missing key or an explicit null. Unknown keys
 * are skipped, and writing always emits both keys.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ExportImageFinishJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ExportImageFinish>() {

    /**
     * The positions here are the selectName results matched by when branches 0 and 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "success",
        "result"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
        Boolean::class.java, emptySet(),
        "success"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(),
        "result"
    )

    /**
     * The locals start as null so that an absent key can be detected after the loop. A repeated
     * key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): ExportImageFinish {
        var success: Boolean? = null
        var result: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unrecognised key is dropped with its value so that parsing continues.
                    reader.skipName()
                    reader.skipValue()
                }
                // unexpectedNull fires when the value is JSON null, as in {"success": null}, while
                // missingProperty below fires when the key never appears at all.
                0 -> success =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                1 -> result =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
            }
        }
        reader.endObject()
        return ExportImageFinish(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, finish: ExportImageFinish?) {
        // A null event throws. Wrap the adapter with nullSafe() to write JSON null.
        if (finish == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, finish.success)
        writer.name("result")
        stringAdapter.toJson(writer, finish.result)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ExportImageFinish)"
    }
}
