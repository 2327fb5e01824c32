/*
 * Converts LatexMathBlockEvent to and from a JSON object with the string fields type and latex.
 * Reading clears one mask bit for each field found, so the mask records which constructor
 * parameters must fall back to their defaults. A fully populated object goes through the ordinary
 * constructor; otherwise the cached reflective constructor receives the mask. Writing always emits
 * both fields through the shared string adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LatexMathBlockEventJsonAdapter(moshi: Moshi) : JsonAdapter<LatexMathBlockEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "latex")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<LatexMathBlockEvent>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"LatexMathBlockEvent"})"

  override fun fromJson(reader: JsonReader): LatexMathBlockEvent {
    reader.beginObject()
    var type: String? = null
    var latex: String? = null
    // Bits still set in mask0 mark parameters left at their default values.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // type (String?): Unexpected null at type
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // latex (String?): Unexpected null at latex
          latex = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latex", "latex",
            reader)
          // Bit 0 stands for type and bit 1 for latex, so when both are present, -1 with bits 0
          // and 1 cleared gives -4.
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: JSON with only latex leaves bit 0 set, so mask0 is -3. The reflective path then
    // runs, and type becomes its default empty string.
    return if (mask0 == -4) {
      LatexMathBlockEvent(
        type = type as String
,
        latex = latex as String
      )
    } else {
      val localConstructor: Constructor<LatexMathBlockEvent> = this.constructorRef ?:
          LatexMathBlockEvent::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          type,
          latex,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LatexMathBlockEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("latex")
    stringAdapter.toJson(writer, value_.latex)
    writer.endObject()
  }
}
