/*
 * Reads and writes AIMoreButtonClick as a JSON object with no fields. Reading consumes and
 * discards every member it meets, and writing emits an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AIMoreButtonClickJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AIMoreButtonClick>() {
  /**
   * With no option names, selectName returns -1 for every name, so all members are skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  public override fun fromJson(reader: JsonReader): AIMoreButtonClick {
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
    return AIMoreButtonClick()
  }

  public override fun toJson(writer: JsonWriter, value: AIMoreButtonClick?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  /**
   * Capacity 39 fits the label exactly: 21 prefix characters, 17 for the class name and one
   * parenthesis.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AIMoreButtonClick").append(')')
    }
}
