/*
 * Converts OptionsPopupOption to and from a JSON object with keys id, label, icon and type, using
 * Moshi adapters fetched once in the constructor. Reading accepts the keys in any order, skips
 * unknown ones, and records in a bit mask which of icon and type appeared. It then builds the
 * object with the plain constructor, or, when either key is absent, with Kotlin's default-argument
 * constructor, which is found by reflection and cached. Writing emits all four keys in fixed
 * order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionsPopupOptionJsonAdapter(moshi: Moshi) : JsonAdapter<OptionsPopupOption>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id", "label", "icon", "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Separate adapter because icon may be null, so a JSON null here is accepted instead of
     * rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "icon")

    private val optionsPopupOptionTypeAdapter: JsonAdapter<OptionsPopupOptionType> = moshi.adapter(OptionsPopupOptionType::class.java, emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<OptionsPopupOption>? = null

    override fun fromJson(reader: JsonReader): OptionsPopupOption {
        var id: String? = null
        var label: String? = null
        var icon: String? = null
        var type: OptionsPopupOptionType? = null
        // Starts with all bits set. Bit 2 (value 4) is cleared when icon is read and bit 3 (value
        // 8) when type is read, matching their constructor positions.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label", reader)
                // An explicit JSON null still clears the bit, so icon becomes null rather than
                // taking its default.
                2 -> icon = nullableStringAdapter.fromJson(reader).also{ mask0 = mask0 and 4.inv()}
                3 -> {
                    type = optionsPopupOptionTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> reader.skipName()
                    .also { reader.skipValue() }
            }
        }
        reader.endObject()
        // For example, if only icon is present, the mask is -1 and ~4 = -5. Bit 3 stays set, so
        // the reflective constructor supplies the default for type.
        return when (mask0) {
            // Both defaulted properties (icon and type) were present in the JSON.
            -13 -> {
                OptionsPopupOption(
                    id ?: throw Util.missingProperty("id", "id", reader),
                    label ?: throw Util.missingProperty("label", "label", reader),
                    icon,
                    type as OptionsPopupOptionType
                )
            }
            else -> {
                val constructorRef = this.constructorRef ?: OptionsPopupOption::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, OptionsPopupOptionType::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
                constructorRef.newInstance(
                    id ?: throw Util.missingProperty("id", "id", reader),
                    label ?: throw Util.missingProperty("label", "label", reader),
                    icon,
                    type,
                    mask0,
                    null
                )
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: OptionsPopupOption?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("label")
        stringAdapter.toJson(writer, value.label)
        writer.name("icon")
        // Whether a null icon is written as null or dropped depends on the writer's serializeNulls
        // setting.
        nullableStringAdapter.toJson(writer, value.icon)
        writer.name("type")
        optionsPopupOptionTypeAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OptionsPopupOption)"
}
