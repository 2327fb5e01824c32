/*
 * Moshi adapter that reads and writes EditTableColumnTitleEvent as a flat JSON object with twelve
 * keys. fromJson collects each known key into a local and rejects explicit nulls. It also tracks
 * in a bit mask which of the last four string keys were present. When all four appear, it calls
 * the primary constructor; otherwise it calls the Kotlin defaults constructor, found by reflection
 * and cached in constructorRef, so the absent ones take their defaults. toJson always writes all
 * twelve keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EditTableColumnTitleEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EditTableColumnTitleEvent>() {

    @Volatile
    private var constructorRef: Constructor<EditTableColumnTitleEvent>? = null

    /**
     * The index of each name here is what selectName returns, so the when branches 0 to 11 depend
     * on this order. Entries 8 to 11 also line up with mask bits 8 to 11.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "pos",
        "column",
        "currentName",
        "bold",
        "italic",
        "underline",
        "strike",
        "fontsize",
        "forecolor",
        "highlight",
        "textalign",
        "backgroundcolor"
    )

    /**
     * One adapter is shared by pos, column and fontsize.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.java, emptySet(),
        "pos"
    )

    /**
     * Shared by currentName and the four optional string fields forecolor, highlight, textalign
     * and backgroundcolor.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(),
        "currentName"
    )

    /**
     * Shared by bold, italic, underline and strike, and requested as the primitive boolean type.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType, emptySet(),
        "bold"
    )

    /**
     * Each local stays null until its key is read, so null after the loop means the key was
     * absent. A key that appears twice keeps its last value.
     */
    override fun fromJson(reader: JsonReader): EditTableColumnTitleEvent? {
        var pos: Int? = null
        var column: Int? = null
        var currentName: String? = null
        var bold: Boolean? = null
        var italic: Boolean? = null
        var underline: Boolean? = null
        var strike: Boolean? = null
        var fontsize: Int? = null
        var forecolor: String? = null
        var highlight: String? = null
        var textalign: String? = null
        var backgroundcolor: String? = null

        reader.beginObject()
        // The mask starts with every bit set (-1), and a set bit means the parameter at that index
        // is not supplied. Bits 8 to 11 are cleared as forecolor, highlight, textalign and
        // backgroundcolor are read.
        var mask0 = 0xffffffff.toInt()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options, such as a misspelled or extra key, are skipped together
                    // with their values rather than causing a failure.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a field throws at once through unexpectedNull instead
                // of being treated like an absent key.
                0 -> pos =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
                1 -> column = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "column",
                    "column",
                    reader
                )
                2 -> currentName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "currentName",
                    "currentName",
                    reader
                )
                3 -> bold = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "bold",
                    "bold",
                    reader
                )
                4 -> italic = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "italic",
                    "italic",
                    reader
                )
                5 -> underline = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "underline",
                    "underline",
                    reader
                )
                6 -> strike = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "strike",
                    "strike",
                    reader
                )
                7 -> fontsize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "fontsize",
                    "fontsize",
                    reader
                )
                8 -> {
                    forecolor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "forecolor",
                        "forecolor",
                        reader
                    )
                    // This clears bit 8, the position of forecolor among the constructor
                    // parameters, so the defaults constructor takes the parsed value rather than
                    // the default.
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    highlight = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "highlight",
                        "highlight",
                        reader
                    )
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    textalign = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "textalign",
                        "textalign",
                        reader
                    )
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    backgroundcolor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "backgroundcolor",
                        "backgroundcolor",
                        reader
                    )
                    mask0 = mask0 and 0x00000800.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffff0ff is the start mask with exactly bits 8 to 11 cleared, meaning all four
        // optional strings were read, so the casts below cannot fail. For example, if only
        // textalign is missing, bit 10 stays set, mask0 is 0xfffff4ff, and the else branch runs.
        if (mask0 == 0xfffff0ff.toInt()) {
            return EditTableColumnTitleEvent(
                pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
                column = column ?: throw Util.missingProperty("column", "column", reader),
                currentName = currentName ?: throw Util.missingProperty(
                    "currentName",
                    "currentName",
                    reader
                ),
                bold = bold ?: throw Util.missingProperty("bold", "bold", reader),
                italic = italic ?: throw Util.missingProperty("italic", "italic", reader),
                underline = underline ?: throw Util.missingProperty(
                    "underline",
                    "underline",
                    reader
                ),
                strike = strike ?: throw Util.missingProperty("strike", "strike", reader),
                fontsize = fontsize ?: throw Util.missingProperty("fontsize", "fontsize", reader),
                forecolor = forecolor as String,
                highlight = highlight as String,
                textalign = textalign as String,
                backgroundcolor = backgroundcolor as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val constructor = this.constructorRef ?: EditTableColumnTitleEvent::class.java.getDeclaredConstructor(
                Int::class.java,
                Int::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Int::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Missing required fields still throw missingProperty here. The optional values may be
            // null, and the defaults constructor substitutes defaults for every parameter whose
            // bit is still set in mask0. The trailing null fills the DefaultConstructorMarker
            // slot.
            return constructor.newInstance(
                pos ?: throw Util.missingProperty("pos", "pos", reader),
                column ?: throw Util.missingProperty("column", "column", reader),
                currentName ?: throw Util.missingProperty("currentName", "currentName", reader),
                bold ?: throw Util.missingProperty("bold", "bold", reader),
                italic ?: throw Util.missingProperty("italic", "italic", reader),
                underline ?: throw Util.missingProperty("underline", "underline", reader),
                strike ?: throw Util.missingProperty("strike", "strike", reader),
                fontsize ?: throw Util.missingProperty("fontsize", "fontsize", reader),
                forecolor, highlight, textalign, backgroundcolor, mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, event: EditTableColumnTitleEvent?) {
        // Writing null is rejected. Callers that need JSON null should wrap this adapter with
        // nullSafe().
        if (event == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including the four optional strings, so output read back by
        // fromJson always takes the all-present constructor branch.
        writer.beginObject()
        writer.name("pos")
        intAdapter.toJson(writer, event.pos)
        writer.name("column")
        intAdapter.toJson(writer, event.column)
        writer.name("currentName")
        stringAdapter.toJson(writer, event.currentName)
        writer.name("bold")
        booleanAdapter.toJson(writer, event.bold)
        writer.name("italic")
        booleanAdapter.toJson(writer, event.italic)
        writer.name("underline")
        booleanAdapter.toJson(writer, event.underline)
        writer.name("strike")
        booleanAdapter.toJson(writer, event.strike)
        writer.name("fontsize")
        intAdapter.toJson(writer, event.fontsize)
        writer.name("forecolor")
        stringAdapter.toJson(writer, event.forecolor)
        writer.name("highlight")
        stringAdapter.toJson(writer, event.highlight)
        writer.name("textalign")
        stringAdapter.toJson(writer, event.textalign)
        writer.name("backgroundcolor")
        stringAdapter.toJson(writer, event.backgroundcolor)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EditTableColumnTitleEvent)"
    }
}
