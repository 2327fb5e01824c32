/*
 * Converts CodeBlockLanguage to and from a JSON object whose name and alias keys are both required
 * strings. Unknown keys are skipped on read, and both keys are always written, name first.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CodeBlockLanguageJsonAdapter(moshi: Moshi) : JsonAdapter<CodeBlockLanguage>() {
  /**
   * selectName maps name to 0, alias to 1 and any other key to -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "name",
      "alias")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  override fun fromJson(reader: JsonReader): CodeBlockLanguage {
    var name: String? = null
    var alias: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A null value for name throws unexpectedNull, and a duplicated name key overwrites the
        // earlier value.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        1 -> alias = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alias", "alias", reader)
      }
    }
    reader.endObject()
    // Any field still null here was never in the object, so missingProperty is thrown; for
    // example, {"name":"kotlin"} fails on alias.
    return CodeBlockLanguage(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        alias = alias ?: throw Util.missingProperty("alias", "alias", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CodeBlockLanguage?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("alias")
    stringAdapter.toJson(writer, value.alias)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("CodeBlockLanguage)")
    }
}
