/*
 * Converts NodeChangedEvent to and from a JSON object with a single optional "id" string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class NodeChangedEventJsonAdapter(moshi: Moshi) : JsonAdapter<NodeChangedEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("NodeChangedEvent").append(')')
  }

  /**
   * Names other than "id" are skipped together with their values. A missing "id" yields a null id,
   * and a repeated "id" keeps the last value read.
   */
  override fun fromJson(reader: JsonReader): NodeChangedEvent {
    var id: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return NodeChangedEvent(
        id = id
    )
  }

  /**
   * Rejects a null event outright instead of writing JSON null. "id" is always named, and a null
   * id is emitted or dropped according to the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: NodeChangedEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.endObject()
  }
}
