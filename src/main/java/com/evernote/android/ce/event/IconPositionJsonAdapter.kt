/*
 * Converts IconPosition to and from a JSON object with four optional numeric fields. Reading fills
 * one local per known name through a single shared nullable Double adapter, skips unknown names,
 * and builds the object from whatever was found. Writing hands each of the four values to that
 * same adapter in a fixed order: x, y, width, height.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class IconPositionJsonAdapter(moshi: Moshi) : JsonAdapter<IconPosition>() {
  private val options: JsonReader.Options = JsonReader.Options.of("x", "y", "width", "height")

  /**
   * javaObjectType asks for the boxed Double, so this adapter accepts a JSON null and returns null
   * instead of failing.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.javaObjectType,
      emptySet(), "x")

  override fun toString(): String = "GeneratedJsonAdapter(${"IconPosition"})"

  override fun fromJson(reader: JsonReader): IconPosition {
    reader.beginObject()
    var x: Double? = null
    var y: Double? = null
    var width: Double? = null
    var height: Double? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A name given twice keeps its last value, and a name that never appears leaves that
        // coordinate null.
        0 -> x = nullableDoubleAdapter.fromJson(reader)
        1 -> y = nullableDoubleAdapter.fromJson(reader)
        2 -> width = nullableDoubleAdapter.fromJson(reader)
        3 -> height = nullableDoubleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return IconPosition(
        x = x,
        y = y,
        width = width,
        height = height
    )
  }

  override fun toJson(writer: JsonWriter, value_: IconPosition?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("x")
    nullableDoubleAdapter.toJson(writer, value_.x)
    writer.name("y")
    nullableDoubleAdapter.toJson(writer, value_.y)
    writer.name("width")
    nullableDoubleAdapter.toJson(writer, value_.width)
    writer.name("height")
    nullableDoubleAdapter.toJson(writer, value_.height)
    writer.endObject()
  }
}
