/*
 * Converts FormDialogElementWarningText to and from JSON objects with the keys type and content,
 * using one string adapter for both. fromJson skips unknown keys and rejects an explicit null for
 * either key. It records in bit 0 of a mask whether type appeared, then builds the object directly
 * or through the cached synthetic defaults constructor. toJson always writes both keys.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDialogElementWarningTextJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogElementWarningText>() {

    /**
     * selectName maps type to 0 and content to 1, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "content")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    override fun toString() = "GeneratedJsonAdapter(FormDialogElementWarningText)"

    override fun fromJson(reader: JsonReader): FormDialogElementWarningText {
        var type: String? = null
        var content: String? = null
        // Starts as all ones (-1); only reading a non-null type clears bit 0.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = this.stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    // type has a default value; clear its bit in the defaults mask
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> content = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("content", "content", reader)
            }
        }
        reader.endObject()
        // Example: {"content":"Careful"} leaves mask0 at -1, so the reflective branch runs with
        // bit 0 set and type becomes warningText. {"type":"x","content":"Careful"} yields
        // 0xfffffffe and calls the constructor directly with type x.
        return if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            FormDialogElementWarningText(
                type = type as String,
                content = content ?: throw Util.missingProperty("content", "content", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?: FormDialogElementWarningText::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // A missing content throws here after the whole object has been read, regardless of
            // whether type was present.
            localConstructor.newInstance(
                type,
                content ?: throw Util.missingProperty("content", "content", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FormDialogElementWarningText?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        this.stringAdapter.toJson(writer, value_.type)
        writer.name("content")
        this.stringAdapter.toJson(writer, value_.content)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<FormDialogElementWarningText>? = null
}
