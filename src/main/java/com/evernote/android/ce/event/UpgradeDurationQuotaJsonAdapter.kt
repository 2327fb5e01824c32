/*
 * Converts UpgradeDurationQuota to and from an empty JSON object. Reading requires an object,
 * skips whatever members it holds and returns a new instance. Writing throws on null and otherwise
 * emits {}.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpgradeDurationQuotaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpgradeDurationQuota>() {
    /**
     * The empty options list means selectName never matches, so each input key and its value, even
     * a nested one, is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): UpgradeDurationQuota {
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
        return UpgradeDurationQuota()
    }

    override fun toJson(writer: JsonWriter, value: UpgradeDurationQuota?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UpgradeDurationQuota)"
}
