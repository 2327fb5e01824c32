/*
 * Converts AIParseEvent to and from a JSON object with five nullable members. Reading matches each
 * name against a fixed option list, fills local variables and builds the event once the object
 * ends. Writing emits the members in the same order. One shared string adapter and one boxed-long
 * adapter handle all values.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AIParseEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AIParseEvent>() {
  /**
   * The order sets the index selectName returns, from hash at 0 to filename at 4, and the when
   * branches in fromJson rely on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hash", "filesize", "mime",
      "url", "filename")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "hash")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "filesize")

  /**
   * A key absent from the input leaves its variable null, so an empty object yields an event with
   * all fields null; unknown keys are skipped.
   */
  public override fun fromJson(reader: JsonReader): AIParseEvent {
    var hash: String? = null
    var filesize: Long? = null
    var mime: String? = null
    var url: String? = null
    var filename: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> hash = nullableStringAdapter.fromJson(reader)
        1 -> filesize = nullableLongAdapter.fromJson(reader)
        2 -> mime = nullableStringAdapter.fromJson(reader)
        3 -> url = nullableStringAdapter.fromJson(reader)
        4 -> filename = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AIParseEvent(
        hash = hash,
        filesize = filesize,
        mime = mime,
        url = url,
        filename = filename
    )
  }

  /**
   * Each name is written even when its value is null; whether a null member appears in the output
   * depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value: AIParseEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hash")
    nullableStringAdapter.toJson(writer, value.hash)
    writer.name("filesize")
    nullableLongAdapter.toJson(writer, value.filesize)
    writer.name("mime")
    nullableStringAdapter.toJson(writer, value.mime)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("filename")
    nullableStringAdapter.toJson(writer, value.filename)
    writer.endObject()
  }

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AIParseEvent").append(')')
    }
}
