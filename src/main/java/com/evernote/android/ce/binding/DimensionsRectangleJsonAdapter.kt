/*
 * Reads and writes DimensionsRectangle as a JSON object with four numeric fields named top, left,
 * bottom and right. fromJson holds each field in a nullable local while it walks the object, and
 * builds the rectangle only after endObject, so the order of keys in the input does not matter.
 * toJson always writes all four fields in a fixed order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class DimensionsRectangleJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : JsonAdapter<DimensionsRectangle>() {
    /**
     * The index order here fixes the selectName results: 0 is top, 1 is left, 2 is bottom, 3 is
     * right, and -1 is any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("top", "left", "bottom",
            "right")

    /**
     * One primitive float adapter serves all four fields; the trailing name is only used in error
     * messages.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
            emptySet(), "top")

    public override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("DimensionsRectangle").append(')') }

    override fun fromJson(reader: JsonReader): DimensionsRectangle {
        var top: Float? = null
        var left: Float? = null
        var bottom: Float? = null
        var right: Float? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here with unexpectedNull, while an absent key fails
                // later with missingProperty.
                0 -> top = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("top", "top", reader)
                1 -> left = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("left", "left", reader)
                2 -> bottom = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottom", "bottom",
                        reader)
                3 -> right = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("right", "right",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key repeats, the last value read wins: top 1 followed by top 2 yields top 2.
        return DimensionsRectangle(
            top = top ?: throw Util.missingProperty("top", "top", reader),
            left = left ?: throw Util.missingProperty("left", "left", reader),
            bottom = bottom ?: throw Util.missingProperty("bottom", "bottom", reader),
            right = right ?: throw Util.missingProperty("right", "right", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DimensionsRectangle?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("top")
        floatAdapter.toJson(writer, value_.top)
        writer.name("left")
        floatAdapter.toJson(writer, value_.left)
        writer.name("bottom")
        floatAdapter.toJson(writer, value_.bottom)
        writer.name("right")
        floatAdapter.toJson(writer, value_.right)
        writer.endObject()
    }
}
