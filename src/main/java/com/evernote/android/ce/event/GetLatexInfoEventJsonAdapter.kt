/*
 * Converts GetLatexInfoEvent to and from a JSON object holding one string, result. Reading records
 * in a bit mask whether result was found. If it was, the plain constructor is used. If not, a
 * constructor found by reflection is used instead; it takes the value, the mask and a marker, and
 * is cached in constructorRef. Writing always emits result.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetLatexInfoEventJsonAdapter(moshi: Moshi) : JsonAdapter<GetLatexInfoEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("result")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "result")

  @Volatile
  private var constructorRef: Constructor<GetLatexInfoEvent>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"GetLatexInfoEvent"})"

  override fun fromJson(reader: JsonReader): GetLatexInfoEvent {
    reader.beginObject()
    var result: String? = null
    // Bits still set in mask0 mark parameters left at their default values.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // result (String?): Unexpected null at result
          result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result",
            reader)
          // Clearing bit 0 marks result as supplied, which leaves mask0 at -2.
          mask0 = mask0 and 1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If result was never read, mask0 stays -1 and the value passed along is still null, so the
    // constructor that takes the mask decides what result becomes.
    return if (mask0 == -2) {
      GetLatexInfoEvent(
        result = result as String
      )
    } else {
      // The constructor is looked up by reflection once, then reused from the volatile field.
      val localConstructor: Constructor<GetLatexInfoEvent> = this.constructorRef ?:
          GetLatexInfoEvent::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          result,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GetLatexInfoEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("result")
    stringAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
