/*
 * Converts ShowEditor to and from JSON as an empty object; the event has no fields, so any members
 * it reads are discarded.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ShowEditorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShowEditor>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  public override fun fromJson(reader: JsonReader): ShowEditor {
    reader.beginObject()
    while (reader.hasNext()) {
      // With no names in options, selectName returns -1 for every key, so each name and its value
      // are skipped.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ShowEditor()
  }

  public override fun toJson(writer: JsonWriter, value: ShowEditor?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(ShowEditor)"
}
