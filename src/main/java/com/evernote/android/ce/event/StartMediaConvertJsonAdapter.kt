/*
 * Writes StartMediaConvert as an empty JSON object and reads any object back as a new instance,
 * ignoring all of its members.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StartMediaConvertJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StartMediaConvert>() {
  private val options: JsonReader.Options = JsonReader.Options.of()

  public override fun fromJson(reader: JsonReader): StartMediaConvert {
    reader.beginObject()
    while (reader.hasNext()) {
      // Because options holds no names, each key maps to -1 and is skipped along with its value.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StartMediaConvert()
  }

  public override fun toJson(writer: JsonWriter, value: StartMediaConvert?) {
    // Null is rejected; use nullSafe() for nullable values.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(StartMediaConvert)"
}
