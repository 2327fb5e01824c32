/*
 * Reads and writes NodeImageChangedEvent as a JSON object with no known keys. fromJson reads
 * through the whole object, discarding every name and value, and returns a new instance. toJson
 * writes {} and rejects a null value.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NodeImageChangedEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NodeImageChangedEvent>() {
  /**
   * The list is empty, so selectName returns -1 for every key and each key is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("NodeImageChangedEvent")
      append(')') }

  override fun fromJson(reader: JsonReader): NodeImageChangedEvent {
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
    return NodeImageChangedEvent(
    )
  }

  override fun toJson(writer: JsonWriter, value_: NodeImageChangedEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
