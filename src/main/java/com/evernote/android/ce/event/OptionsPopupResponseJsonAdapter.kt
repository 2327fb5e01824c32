/*
 * Converts OptionsPopupResponse to and from JSON with Moshi, in the same way as the request
 * adapter but with two string fields. Unknown names are skipped, explicit nulls throw, and a
 * missing result falls back to its default through a reflective constructor driven by a mask.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionsPopupResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OptionsPopupResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId",
      "result")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "correlationId")

  /**
   * The constructor is looked up on the first read that needs defaults and reused after that;
   * Volatile publishes it to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<OptionsPopupResponse>? = null

  override fun fromJson(reader: JsonReader): OptionsPopupResponse {
    var correlationId: String? = null
    var result: String? = null
    // Bit 1 (0x02) tracks result, the second parameter; it stays set until result has been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId",
              "correlationId", reader)
        }
        1 -> {
          result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
      }
    }
    reader.endObject()
    // Example: {"correlationId":"a","result":"ok"} clears bit 1, giving 0xfffffffd (-3), and takes
    // the direct call; {"correlationId":"a"} keeps -1, and the reflective call yields result
    // "cancelled".
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OptionsPopupResponse(
        correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId",
            reader),
        result = result as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OptionsPopupResponse> =
          this.constructorRef ?: OptionsPopupResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                      .also { this.constructorRef = it }
      // A missing correlationId throws here because it has no default; result may be null because
      // its set mask bit tells the constructor to use the default instead.
      return localConstructor.newInstance(
          correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
          result,
          mask0,
          /*DefaultConstructorMarker*/null)
    }
  }

  override fun toJson(writer: JsonWriter, response: OptionsPopupResponse?) {
    if (response == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both fields are always written, even when result equals its default.
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, response.correlationId)
    writer.name("result")
    stringAdapter.toJson(writer, response.result)
    writer.endObject()
  }

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("OptionsPopupResponse").append(')') }
}
