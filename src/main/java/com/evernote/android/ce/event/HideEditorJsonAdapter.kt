/*
 * Reads and writes HideEditor as a JSON object with no fields. Reading consumes any names and
 * values present, ignores them and returns a new instance. Writing always produces an empty
 * object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HideEditorJsonAdapter(moshi: Moshi) : JsonAdapter<HideEditor>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(${"HideEditor"})"

  override fun fromJson(reader: JsonReader): HideEditor {
    reader.beginObject()
    // The options list is empty, so selectName returns -1 for every name and each entry is
    // skipped.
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
    return HideEditor()
  }

  override fun toJson(writer: JsonWriter, value_: HideEditor?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
