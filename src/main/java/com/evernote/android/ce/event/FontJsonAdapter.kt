/*
 * Reads and writes Font as a JSON object through Moshi. fromJson collects each known property into
 * a local as names arrive in any order, then builds the Font after the object ends. toJson writes
 * all six properties in a fixed order. The options list, the adapters and the when branches share
 * the same name indexes, so adding or reordering a property means changing all three together.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FontJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Font>() {
    /**
     * selectName returns a name's index in this list or -1, so the order here fixes the numbers
     * used in the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fontGuid", "fontUrl",
            "fontTitle", "isPurchaseSeparately", "disabledState", "isFree")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "fontGuid")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "fontUrl")

    /**
     * javaObjectType asks for the boxed Boolean so the three flags can hold null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isPurchaseSeparately")

    override fun fromJson(reader: JsonReader): Font {
        reader.beginObject()
        var fontGuid: String? = null
        var fontUrl: String? = null
        var fontTitle: String? = null
        var isPurchaseSeparately: Boolean? = null
        var disabledState: Boolean? = null
        var isFree: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped along with their whole value, so extra JSON fields
                    // are ignored rather than failing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 ->
                    fontGuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fontGuid", "fontGuid", reader)
                1 -> fontUrl = nullableStringAdapter.fromJson(reader)
                2 -> fontTitle = nullableStringAdapter.fromJson(reader)
                3 -> isPurchaseSeparately = nullableBooleanAdapter.fromJson(reader)
                4 -> disabledState = nullableBooleanAdapter.fromJson(reader)
                5 -> isFree = nullableBooleanAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // If fontGuid is still null at this point, the key never appeared, and a missing-property
        // error is thrown instead of the null error above.
        return Font(
                fontGuid ?: throw Util.missingProperty("fontGuid", "fontGuid", reader),
                fontUrl,
                fontTitle,
                isPurchaseSeparately,
                disabledState,
                isFree)
    }

    override fun toJson(writer: JsonWriter, value_: Font?) {
        if (value_ == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fontGuid")
        stringAdapter.toJson(writer, value_.fontGuid)
        writer.name("fontUrl")
        nullableStringAdapter.toJson(writer, value_.fontUrl)
        writer.name("fontTitle")
        nullableStringAdapter.toJson(writer, value_.fontTitle)
        writer.name("isPurchaseSeparately")
        nullableBooleanAdapter.toJson(writer, value_.isPurchaseSeparately)
        writer.name("disabledState")
        nullableBooleanAdapter.toJson(writer, value_.disabledState)
        writer.name("isFree")
        nullableBooleanAdapter.toJson(writer, value_.isFree)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Font)"
    }
}
