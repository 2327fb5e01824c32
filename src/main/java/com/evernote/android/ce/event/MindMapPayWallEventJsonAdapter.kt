/*
 * Converts MindMapPayWallEvent to and from a JSON object holding one "type" string, matching names
 * against a prebuilt option table and passing the value through Moshi's String adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class MindMapPayWallEventJsonAdapter(moshi: Moshi) : JsonAdapter<MindMapPayWallEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "type")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("MindMapPayWallEvent").append(')')
  }

  /**
   * A missing "type" key leaves the value null, and a repeated key keeps the last value read. The
   * reader must be at the start of an object, or beginObject fails.
   */
  override fun fromJson(reader: JsonReader): MindMapPayWallEvent {
    var type: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MindMapPayWallEvent(
        type = type
    )
  }

  /**
   * Writes "type" even when it is null, so whether the key appears as JSON null is decided by the
   * writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: MindMapPayWallEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
