/*
 * Reads and writes ShowFullscreenBackgroundEvent as a JSON object with no members; any keys that
 * arrive are ignored and a new instance is returned.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ShowFullscreenBackgroundEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShowFullscreenBackgroundEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  public override fun fromJson(reader: JsonReader): ShowFullscreenBackgroundEvent {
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
    return ShowFullscreenBackgroundEvent()
  }

  public override fun toJson(writer: JsonWriter, value: ShowFullscreenBackgroundEvent?) {
    // A null value is rejected here; callers that may pass null need the adapter's nullSafe()
    // wrapper, which writes JSON null instead.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(ShowFullscreenBackgroundEvent)"
}
