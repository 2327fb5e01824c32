/*
 * Reads and writes CloseSuperTemplateEvent as a JSON object with no fields: every key in the input
 * is skipped, and the output is always {}.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CloseSuperTemplateEventJsonAdapter(moshi: Moshi) : JsonAdapter<CloseSuperTemplateEvent>() {
  /**
   * With no names registered, selectName returns -1 for every key, so each key and its value are
   * skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun fromJson(reader: JsonReader): CloseSuperTemplateEvent {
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
    return CloseSuperTemplateEvent()
  }

  override fun toJson(writer: JsonWriter, value_: CloseSuperTemplateEvent?) {
    // A null event is rejected here, and only a nullSafe() wrapper lets null through.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("CloseSuperTemplateEvent)")
    }
}
