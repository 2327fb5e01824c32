/*
 * Converts InsertVideoEvent to and from JSON. Because the event holds no data, reading discards
 * every member it meets and writing produces an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InsertVideoEventJsonAdapter(moshi: Moshi) : JsonAdapter<InsertVideoEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(${"InsertVideoEvent"})"

  override fun fromJson(reader: JsonReader): InsertVideoEvent {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The result does not depend on the input's contents, only on it being a well-formed JSON
    // object.
    return InsertVideoEvent()
  }

  override fun toJson(writer: JsonWriter, value_: InsertVideoEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
