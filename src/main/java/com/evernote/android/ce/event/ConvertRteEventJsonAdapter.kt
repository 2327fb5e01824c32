/*
 * Reads and writes ConvertRteEvent, which has no properties, as an empty JSON object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ConvertRteEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ConvertRteEvent>() {
  /**
   * With no names to match, selectName returns -1 for every key, so each key and its value are
   * skipped and any object, including {}, yields a new event.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun fromJson(reader: JsonReader): ConvertRteEvent {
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
    return ConvertRteEvent()
  }

  override fun toJson(writer: JsonWriter, value: ConvertRteEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes {} whatever the instance.
    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ConvertRteEvent)"
}
