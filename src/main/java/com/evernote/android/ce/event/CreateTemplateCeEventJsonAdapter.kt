/*
 * Converts CreateTemplateCeEvent to and from a JSON object whose only field is an optional "title"
 * string; both directions route that field through one shared nullable String adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ```
 * {"title": "text"}
 * ```
 */
class CreateTemplateCeEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreateTemplateCeEvent>() {

    /**
     * selectName returns 0 for "title" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String>(String::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): CreateTemplateCeEvent {
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null or an absent title leaves title null, and a repeated title key keeps
                // the last value read.
                0 -> title = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown fields are skipped, name and value, so extra keys don't fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CreateTemplateCeEvent(title = title)
    }

    override fun toJson(writer: JsonWriter, value: CreateTemplateCeEvent?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("title")
        // A null title is still handed to the adapter rather than left out here.
        nullableStringAdapter.toJson(writer, value.title)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CreateTemplateCeEvent)"
}
