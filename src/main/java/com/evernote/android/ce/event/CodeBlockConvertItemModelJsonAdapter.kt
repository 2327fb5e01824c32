/*
 * Maps CodeBlockConvertItemModel to and from a JSON object whose string keys name and label are
 * both required and non-null. fromJson collects each key into a local and skips unknown keys, then
 * builds the model. toJson writes both keys in a fixed order through one shared string adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CodeBlockConvertItemModelJsonAdapter(moshi: Moshi) : JsonAdapter<CodeBlockConvertItemModel>() {
  /**
   * The position in this list is the value selectName returns: 0 for name and 1 for label.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name",
      "label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  override fun fromJson(reader: JsonReader): CodeBlockConvertItemModel {
    var name: String? = null
    var label: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null throws here, while a key that never appears throws later as
        // missing, and a repeated key keeps the last value.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label", reader)
      }
    }
    reader.endObject()
    return CodeBlockConvertItemModel(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CodeBlockConvertItemModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("label")
    stringAdapter.toJson(writer, value.label)
    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("CodeBlockConvertItemModel)")
    }
}
