/*
 * Maps HideFullscreenBackgroundEvent to an empty JSON object and back. The event carries nothing,
 * so any incoming fields are discarded and a fresh instance is returned.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HideFullscreenBackgroundEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<HideFullscreenBackgroundEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(${"HideFullscreenBackgroundEvent"})"

  override fun fromJson(reader: JsonReader): HideFullscreenBackgroundEvent {
    reader.beginObject()
    while (reader.hasNext()) {
      // No names are registered, so selectName gives -1 for each member, and both the name and its
      // value, however deeply nested, are skipped before endObject.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return HideFullscreenBackgroundEvent()
  }

  override fun toJson(writer: JsonWriter, value_: HideFullscreenBackgroundEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
