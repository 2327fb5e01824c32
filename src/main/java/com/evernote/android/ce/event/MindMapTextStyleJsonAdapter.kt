/*
 * Reads and writes MindMapTextStyle JSON and keeps the class's Kotlin default values for keys that
 * are absent from the input. fromJson records which defaulted keys it saw in a bit mask. It then
 * calls the normal constructor, or, when any of those keys is missing, the reflective
 * default-aware constructor cached in constructorRef.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MindMapTextStyleJsonAdapter(moshi: Moshi) : JsonAdapter<MindMapTextStyle>() {
  private val options: JsonReader.Options = JsonReader.Options.of("format", "value",
      "richTextEditorType")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "format")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "richTextEditorType")

  @Volatile
  private var constructorRef: Constructor<MindMapTextStyle>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MindMapTextStyle").append(')')
  }

  override fun fromJson(reader: JsonReader): MindMapTextStyle {
    var format: String? = null
    var value: String? = null
    // This is a placeholder until the key is read. If the key is absent, the default-aware
    // constructor replaces it with 1.
    var richTextEditorType: Int = 0
    // Each cleared bit marks a defaulted parameter that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> format = nullableStringAdapter.fromJson(reader)
        1 -> {
          value = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // If the int adapter yields null, Util.unexpectedNull rejects it, because the constructor
        // parameter is non-null.
        2 -> {
          richTextEditorType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "richTextEditorType", "richTextEditorType", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bit 1 stands for value and bit 2 for richTextEditorType, so -1 with both bits cleared is
    // 0xfffffff9, meaning both keys were present and no defaults are needed. Example:
    // {"format":"b"} leaves mask0 at -1, so the else branch yields value "" and richTextEditorType
    // 1.
    if (mask0 == 0xfffffff9.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return MindMapTextStyle(
          format = format,
          value = value,
          richTextEditorType = richTextEditorType
      )
    } else {
      // Missing values fall back to the defaults through the synthetic constructor.
      val localConstructor: Constructor<MindMapTextStyle> = this.constructorRef ?:
          MindMapTextStyle::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          format,
          value,
          richTextEditorType,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: MindMapTextStyle?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("format")
    nullableStringAdapter.toJson(writer, value.format)
    writer.name("value")
    nullableStringAdapter.toJson(writer, value.value)
    writer.name("richTextEditorType")
    intAdapter.toJson(writer, value.richTextEditorType)
    writer.endObject()
  }
}
