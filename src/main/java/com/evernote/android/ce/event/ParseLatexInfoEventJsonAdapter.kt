/*
 * Reads and writes ParseLatexInfoEvent as a JSON object with a single boolean "result" key.
 * fromJson walks the object, skips unknown keys and tracks in a bitmask whether "result" appeared.
 * If it appeared, fromJson calls the primary constructor directly. If it did not, fromJson calls
 * the Kotlin default-argument constructor so the class's own default fills in. toJson writes the
 * key on every call.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParseLatexInfoEventJsonAdapter(moshi: Moshi) : JsonAdapter<ParseLatexInfoEvent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "result")

    /**
     * Caches the default-argument constructor across calls. Volatile makes a reference stored by
     * one thread visible to others, and two threads racing here only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ParseLatexInfoEvent>? = null

    override fun fromJson(reader: JsonReader): ParseLatexInfoEvent {
        var result0: Boolean? = false
        reader.beginObject()
        // Bit 0 is cleared once "result" has been read, so the default need not be applied
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    result0 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result",
                        reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // With {"result":true}, mask0 drops to -2 and this branch builds the object directly. With
        // {}, mask0 stays -1 and the else branch yields result false.
        if (mask0 == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ParseLatexInfoEvent(
                result = result0!!
            )
        } else {
            val localConstructor = constructorRef ?: ParseLatexInfoEvent::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells Kotlin to substitute the default for each bit still set, and the last
            // argument is the null marker.
            return localConstructor.newInstance(
                result0,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ParseLatexInfoEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        booleanAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("ParseLatexInfoEvent").append(')') }
}
