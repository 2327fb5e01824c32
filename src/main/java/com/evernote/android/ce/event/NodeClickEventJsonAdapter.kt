/*
 * Converts NodeClickEvent to and from a JSON object with the keys canCut, x, y and width, each of
 * which may be absent. fromJson uses the index from selectName to choose the field. toJson writes
 * all four keys in the same order as options. One nullable Boolean adapter and one shared nullable
 * Double adapter are built once from the Moshi instance and carry every value. A missing key or a
 * JSON null therefore becomes a null property, not an error.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NodeClickEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NodeClickEvent>() {
  /**
   * selectName returns the position of a key in this list, so the entries must stay aligned with
   * branches 0 to 3 of the when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("canCut",
      "x",
      "y",
      "width")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "canCut")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "x")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("NodeClickEvent").append(')') }

  override fun fromJson(reader: JsonReader): NodeClickEvent {
    var canCut: Boolean? = null
    var x: Double? = null
    var y: Double? = null
    var width: Double? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> canCut = nullableBooleanAdapter.fromJson(reader)
        1 -> x = nullableDoubleAdapter.fromJson(reader)
        2 -> y = nullableDoubleAdapter.fromJson(reader)
        3 -> width = nullableDoubleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return NodeClickEvent(
        canCut = canCut,
        x = x,
        y = y,
        width = width
    )
  }

  override fun toJson(writer: JsonWriter, value_: NodeClickEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("canCut")
    nullableBooleanAdapter.toJson(writer, value_.canCut)
    writer.name("x")
    nullableDoubleAdapter.toJson(writer, value_.x)
    writer.name("y")
    nullableDoubleAdapter.toJson(writer, value_.y)
    writer.name("width")
    nullableDoubleAdapter.toJson(writer, value_.width)
    writer.endObject()
  }
}
