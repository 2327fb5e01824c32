/*
 * Reads and writes CommentChangeEvent as a JSON object with one "change" key, passing its value
 * through Moshi's adapter for Any.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CommentChangeEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CommentChangeEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("change")

  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter<Any?>(Any::class.java, emptySet(),
      "change")

  override fun fromJson(reader: JsonReader): CommentChangeEvent {
    // Stays null when "change" is absent, so a missing key and an explicit JSON null both give a
    // null change.
    var change: Any? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any other key; a repeated
      // "change" key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> change = nullableAnyAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CommentChangeEvent(
        change = change)
  }

  override fun toJson(writer: JsonWriter, value: CommentChangeEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("change")
    nullableAnyAdapter.toJson(writer, value.change)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(CommentChangeEvent)"
}
