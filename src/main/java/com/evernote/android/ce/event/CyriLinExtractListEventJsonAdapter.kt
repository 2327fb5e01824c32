/*
 * Moshi adapter for the property-less CyriLinExtractListEvent. Reading consumes one JSON object,
 * discards every member in it and returns a new instance. Writing emits {}.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CyriLinExtractListEventJsonAdapter(moshi: Moshi) : JsonAdapter<CyriLinExtractListEvent>() {

    /**
     * The name table is empty, so selectName returns -1 for every key and each member reaches the
     * skip branch.
     */
    private val options: Options = Options.of()

    override fun fromJson(reader: JsonReader): CyriLinExtractListEvent {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // The name and then its value are skipped, which leaves the reader at the next
                    // member or at the closing brace.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A fresh instance comes back whatever keys the object held, including none.
        return CyriLinExtractListEvent()
    }

    override fun toJson(writer: JsonWriter, event: CyriLinExtractListEvent?) {
        // Writing null is rejected here. Wrap the adapter with nullSafe() to emit JSON null
        // instead.
        if (event == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CyriLinExtractListEvent)"
    }
}
