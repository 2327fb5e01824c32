/*
 * Reads and writes AbandonAi as an empty JSON object: reading skips every member it finds, and
 * writing emits no members.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AbandonAiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AbandonAi>() {
  /**
   * No option names exist, so selectName returns -1 and each member is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  public override fun fromJson(reader: JsonReader): AbandonAi {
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
    return AbandonAi()
  }

  public override fun toJson(writer: JsonWriter, value: AbandonAi?) {
    // A null value throws here; nullable writes need the nullSafe wrapper, as the message says.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("AbandonAi").append(')')
    }
}
