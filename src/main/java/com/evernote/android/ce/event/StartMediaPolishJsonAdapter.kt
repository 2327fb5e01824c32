/*
 * Reads and writes StartMediaPolish as a JSON object with no members. Any keys in the input are
 * skipped along with their values, and the result is always a new, empty StartMediaPolish.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StartMediaPolishJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StartMediaPolish>() {
    /**
     * With an empty options list no key can match, so only the -1 branch below ever runs.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): StartMediaPolish {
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
        return StartMediaPolish()
    }

    override fun toJson(writer: JsonWriter, value: StartMediaPolish?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StartMediaPolish)"
}
