/*
 * Reads and writes InsertAttachmentEvent as a JSON object with no members. Incoming members are
 * skipped one by one, and a new event is returned once the object closes. Output is always an
 * empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InsertAttachmentEventJsonAdapter(moshi: Moshi) : JsonAdapter<InsertAttachmentEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(${"InsertAttachmentEvent"})"

  override fun fromJson(reader: JsonReader): InsertAttachmentEvent {
    reader.beginObject()
    while (reader.hasNext()) {
      // With no registered names, selectName returns -1 for each member, so nothing here reaches
      // the event.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return InsertAttachmentEvent()
  }

  override fun toJson(writer: JsonWriter, value_: InsertAttachmentEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
