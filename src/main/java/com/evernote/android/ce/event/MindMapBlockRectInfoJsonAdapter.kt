/*
 * Converts MindMapBlockRectInfo to and from a JSON object with four integer keys. fromJson reads
 * the keys in any order, skips unknown ones, and rejects both an explicit JSON null and an absent
 * key. toJson always writes width, height, left and top in that order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class MindMapBlockRectInfoJsonAdapter(moshi: Moshi) : JsonAdapter<MindMapBlockRectInfo>() {
    private val options = JsonReader.Options.of("width", "height", "left", "top")
    /**
     * One Int adapter serves all four fields; "width" only labels it.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

    override fun fromJson(reader: JsonReader): MindMapBlockRectInfo {
        reader.beginObject()
        // These stay null until their key is read, so a missing key can be detected after the
        // loop.
        var width: Int? = null
        var height: Int? = null
        var left: Int? = null
        var top: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"width":null} throws unexpectedNull immediately instead of defaulting to zero.
                0 -> width = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("width", "width", reader)
                1 -> height = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("height", "height", reader)
                2 -> left = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("left", "left", reader)
                3 -> top = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("top", "top", reader)
                -1 -> {
                    // Extra keys are ignored, so {"width":1,"height":2,"left":0,"top":0,"z":9}
                    // still parses.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any of the four keys that was absent throws missingProperty here, for example an object
        // with only width and height fails on height's sibling left.
        return MindMapBlockRectInfo(
            width = width ?: throw Util.missingProperty("width", "width", reader),
            height = height ?: throw Util.missingProperty("height", "height", reader),
            left = left ?: throw Util.missingProperty("left", "left", reader),
            top = top ?: throw Util.missingProperty("top", "top", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MindMapBlockRectInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes the fields in options order, so a round trip through fromJson gives an equal
        // value.
        writer.beginObject()
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("left")
        intAdapter.toJson(writer, value.left)
        writer.name("top")
        intAdapter.toJson(writer, value.top)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(MindMapBlockRectInfo)"
}
