/*
 * Converts SmartTableActiveEvent to and from a JSON object holding pos and statisticState. Reading
 * loops over the object's members, stores recognized ones in nullable locals and skips the rest.
 * It constructs the event afterwards, so both members are required. Writing always emits both.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SmartTableActiveEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SmartTableActiveEvent>() {
  /**
   * Index 0 is pos and 1 is statisticState, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pos", "statisticState")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "pos")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "statisticState")

  public override fun fromJson(reader: JsonReader): SmartTableActiveEvent {
    var pos: Int? = null
    var statisticState: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A member that is present but null throws immediately, before the object is finished.
        0 -> pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
        1 -> statisticState = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("statisticState", "statisticState", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing members throw here; for {"pos":2}, statisticState is absent and reading fails.
    return SmartTableActiveEvent(
        pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
        statisticState = statisticState ?: throw Util.missingProperty("statisticState",
            "statisticState", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: SmartTableActiveEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Members are written in declaration order.
    writer.beginObject()
    writer.name("pos")
    intAdapter.toJson(writer, value.pos)
    writer.name("statisticState")
    booleanAdapter.toJson(writer, value.statisticState)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(SmartTableActiveEvent)"
}
