/*
 * Reads and writes SelectTimeEvent as a JSON object with no properties: fromJson consumes and
 * discards every key and value, and toJson writes an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

class SelectTimeEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SelectTimeEvent>() {
  /**
   * No names are listed, so selectName returns -1 for every key and each one is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun fromJson(reader: JsonReader): SelectTimeEvent? {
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
    // Nothing from the input reaches the new instance.
    return SelectTimeEvent()
  }

  override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: SelectTimeEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SelectTimeEvent").append(')') }
}
