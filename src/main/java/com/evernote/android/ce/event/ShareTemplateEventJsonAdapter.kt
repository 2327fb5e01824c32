/*
 * Converts ShareTemplateEvent to and from a JSON object through Moshi. Every property is optional,
 * so fromJson never fails for a missing key: absent keys and JSON nulls both become null, unknown
 * keys are skipped, and toJson writes the four keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

class ShareTemplateEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShareTemplateEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("templateId", "type",
      "title", "url")

  /**
   * One nullable string adapter serves all four properties.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "templateId")

  override fun fromJson(reader: JsonReader): ShareTemplateEvent? {
    reader.beginObject()
    var templateId: String? = null
    var type: String? = null
    var title: String? = null
    var url: String? = null
    while (reader.hasNext()) {
      // Branch numbers are the key positions in options.
      when (reader.selectName(options)) {
        0 -> templateId = nullableStringAdapter.fromJson(reader)
        1 -> type = nullableStringAdapter.fromJson(reader)
        2 -> title = nullableStringAdapter.fromJson(reader)
        3 -> url = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty object {} yields an event whose four fields are all null.
    return ShareTemplateEvent(
        templateId = templateId,
        type = type,
        title = title,
        url = url
    )
  }

  override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: ShareTemplateEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Whether null fields appear as null or are left out depends on the writer's serializeNulls
    // setting.
    writer.name("templateId")
    nullableStringAdapter.toJson(writer, value_.templateId)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ShareTemplateEvent").append(')') }
}
