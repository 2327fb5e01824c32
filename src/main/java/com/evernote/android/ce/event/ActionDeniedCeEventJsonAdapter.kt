/*
 * Converts ActionDeniedCeEvent to and from JSON, where both members are required and non-null.
 * Reading keeps each value in a nullable local, so a missing key can be told apart from a present
 * one, then builds the event. Writing always emits both members.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ActionDeniedCeEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ActionDeniedCeEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("readOnly", "version")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "readOnly")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  public override fun fromJson(reader: JsonReader): ActionDeniedCeEvent {
    // Null here means not yet seen; it is checked only after the loop ends.
    var readOnly: Boolean? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a required member throws unexpectedNull at once, as with
          // {"readOnly":null}.
          readOnly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readOnly",
              "readOnly", reader)
        }
        1 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
              "version", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For input {"readOnly":true}, the loop ends with version still null, so construction throws
    // missingProperty for version.
    return ActionDeniedCeEvent(
        readOnly = readOnly ?: throw Util.missingProperty("readOnly", "readOnly", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: ActionDeniedCeEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("readOnly")
    booleanAdapter.toJson(writer, value.readOnly)
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.endObject()
  }

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ActionDeniedCeEvent").append(')')
    }
}
