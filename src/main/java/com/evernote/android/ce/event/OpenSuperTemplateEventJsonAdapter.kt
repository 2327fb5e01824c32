/*
 * Maps OpenSuperTemplateEvent to and from an empty JSON object. fromJson walks the object,
 * skipping every name and value because no key is known, then returns a new instance. toJson emits
 * {} and throws NullPointerException on a null value; wrapping the adapter with nullSafe() handles
 * nulls instead.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OpenSuperTemplateEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OpenSuperTemplateEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("OpenSuperTemplateEvent").append(')') }

  override fun fromJson(reader: JsonReader): OpenSuperTemplateEvent {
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
    return OpenSuperTemplateEvent()
  }

  override fun toJson(writer: JsonWriter, value_: OpenSuperTemplateEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
