/*
 * Serializes ShowNoteDirEvent as {} and deserializes any JSON object into a fresh instance,
 * discarding its members.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ShowNoteDirEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShowNoteDirEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  public override fun fromJson(reader: JsonReader): ShowNoteDirEvent {
    reader.beginObject()
    while (reader.hasNext()) {
      // The options list is empty, so every key yields -1 and both the name and the value are
      // consumed.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ShowNoteDirEvent()
  }

  public override fun toJson(writer: JsonWriter, value: ShowNoteDirEvent?) {
    // Null is refused; wrap the adapter with nullSafe() to allow it.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(ShowNoteDirEvent)"
}
