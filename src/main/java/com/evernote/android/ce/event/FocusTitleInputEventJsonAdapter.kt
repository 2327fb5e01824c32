/*
 * Moshi adapter for FocusTitleInputEvent. fromJson consumes one object, skips any members it
 * contains and returns a new instance; toJson writes {}.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FocusTitleInputEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FocusTitleInputEvent>() {

    /**
     * There are no names to match, so every key falls into the -1 branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): FocusTitleInputEvent {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping both the name and its value keeps the reader aligned on the next
                    // member.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The result is the same whatever keys the input object held.
        return FocusTitleInputEvent()
    }

    override fun toJson(writer: JsonWriter, event: FocusTitleInputEvent?) {
        // Null input throws; use nullSafe() when nullable values must be written.
        if (event == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FocusTitleInputEvent)"
    }
}
