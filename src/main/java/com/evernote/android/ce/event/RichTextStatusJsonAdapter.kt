/*
 * Converts RichTextStatus to and from a JSON object through Moshi. fromJson collects each known
 * key into a nullable local, skips unknown keys, then builds the object, throwing if any of the
 * five non-null properties was absent; toJson writes all eight keys in a fixed order. Two adapters
 * serve the required string and boolean fields, and two nullable ones serve the optional fields.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RichTextStatusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RichTextStatus>() {
  /**
   * Key positions here are the numbers matched in fromJson's when, so adding or reordering a key
   * means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("textAlignment",
      "isTextBold", "isTextItalic", "isTextStrikethrough", "textColor", "isFinished",
      "isTextUnderline", "type")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "textAlignment")

  /**
   * Built from the primitive boolean type, so it serves only the three required flags; the
   * optional flags use the boxed adapter below.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isTextBold")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.java, emptySet(), "isFinished")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "type")

  override fun fromJson(reader: JsonReader): RichTextStatus? {
    reader.beginObject()
    var textAlignment: String? = null
    var isTextBold: Boolean? = null
    var isTextItalic: Boolean? = null
    var isTextStrikethrough: Boolean? = null
    var textColor: String? = null
    var isFinished: Boolean? = null
    var isTextUnderline: Boolean? = null
    var type: String? = null
    while (reader.hasNext()) {
      // selectName gives the index of a matching key in options, or -1 for a name it does not
      // know.
      when (reader.selectName(options)) {
        // A JSON null for a required key ends the read with an exception rather than leaving the
        // local null.
        0 -> textAlignment = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("textAlignment", "textAlignment", reader)
        1 -> isTextBold = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isTextBold", "isTextBold", reader)
        2 -> isTextItalic = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isTextItalic", "isTextItalic", reader)
        3 -> isTextStrikethrough = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isTextStrikethrough", "isTextStrikethrough", reader)
        4 -> textColor = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("textColor", "textColor", reader)
        // Optional keys accept null, so a key that is absent and one set to null both end as null;
        // a repeated key keeps its last value.
        5 -> isFinished = nullableBooleanAdapter.fromJson(reader)
        6 -> isTextUnderline = nullableBooleanAdapter.fromJson(reader)
        7 -> type = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing required keys are found only here, after the whole object is consumed: input with
    // textAlignment and the three flags but no textColor throws missingProperty for textColor.
    return RichTextStatus(
        textAlignment = textAlignment ?: throw Util.missingProperty("textAlignment", "textAlignment", reader),
        isTextBold = isTextBold ?: throw Util.missingProperty("isTextBold", "isTextBold", reader),
        isTextItalic = isTextItalic ?: throw Util.missingProperty("isTextItalic", "isTextItalic", reader),
        isTextStrikethrough = isTextStrikethrough ?: throw Util.missingProperty("isTextStrikethrough",
            "isTextStrikethrough", reader),
        textColor = textColor ?: throw Util.missingProperty("textColor", "textColor", reader),
        isFinished = isFinished,
        isTextUnderline = isTextUnderline,
        type = type
    )
  }

  override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: RichTextStatus?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Whether a null optional field is written as null or left out depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("textAlignment")
    stringAdapter.toJson(writer, value_.textAlignment)
    writer.name("isTextBold")
    booleanAdapter.toJson(writer, value_.isTextBold)
    writer.name("isTextItalic")
    booleanAdapter.toJson(writer, value_.isTextItalic)
    writer.name("isTextStrikethrough")
    booleanAdapter.toJson(writer, value_.isTextStrikethrough)
    writer.name("textColor")
    stringAdapter.toJson(writer, value_.textColor)
    writer.name("isFinished")
    nullableBooleanAdapter.toJson(writer, value_.isFinished)
    writer.name("isTextUnderline")
    nullableBooleanAdapter.toJson(writer, value_.isTextUnderline)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("RichTextStatus").append(')') }
}
