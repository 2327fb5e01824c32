/*
 * Reads and writes ContentChangedCeEvent as a JSON object with module, isEmpty and version keys,
 * all of which are required. fromJson fills nullable locals key by key and builds the event only
 * once the object has closed. toJson writes the three keys in that fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContentChangedCeEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContentChangedCeEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("module", "isEmpty", "version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
      "module")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
      emptySet(), "isEmpty")

  override fun fromJson(reader: JsonReader): ContentChangedCeEvent {
    var module: String? = null
    // Boxed and nullable so that a key never seen can be told apart from false.
    var isEmpty: Boolean? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys not in options come back as -1 and are skipped with their values, so extra fields do
      // not fail the read; a repeated key keeps its last value.
      when (reader.selectName(options)) {
        0 -> {
          module = stringAdapter.fromJson(reader)
          if (module == null) {
            throw Util.unexpectedNull("module", "module", reader)
          }
        }
        1 -> {
          isEmpty = booleanAdapter.fromJson(reader)
          if (isEmpty == null) {
            throw Util.unexpectedNull("isEmpty", "isEmpty", reader)
          }
        }
        2 -> {
          version = stringAdapter.fromJson(reader)
          if (version == null) {
            throw Util.unexpectedNull("version", "version", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any local still null here belongs to a key absent from the object, and missingProperty names
    // that key in the thrown exception.
    return ContentChangedCeEvent(
        module = module ?: throw Util.missingProperty("module", "module", reader),
        isEmpty = isEmpty ?: throw Util.missingProperty("isEmpty", "isEmpty", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ContentChangedCeEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("module")
    stringAdapter.toJson(writer, value.module)
    writer.name("isEmpty")
    booleanAdapter.toJson(writer, value.isEmpty)
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ContentChangedCeEvent)"
}
