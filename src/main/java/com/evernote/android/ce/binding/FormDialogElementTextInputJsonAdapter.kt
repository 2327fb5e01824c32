/*
 * Converts FormDialogElementTextInput to and from JSON objects with the keys type, id, label,
 * isRequired and initialValue. One string adapter serves all four text fields, and a boolean
 * adapter serves isRequired. fromJson collects each known key into a nullable local and skips
 * unknown keys. It tracks in bit 0 of a mask whether type appeared, then picks either the primary
 * constructor or the reflective synthetic defaults constructor, which is cached in constructorRef.
 * toJson writes all five keys in a fixed order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDialogElementTextInputJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogElementTextInput>() {

    /**
     * selectName returns a key's index in this list, and the when branches below depend on that
     * order: type 0, id 1, label 2, isRequired 3, initialValue 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "label", "isRequired",
        "initialValue")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")
    /**
     * A JSON null for isRequired is rejected below rather than read as false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isRequired")

    override fun toString() = "GeneratedJsonAdapter(FormDialogElementTextInput)"

    override fun fromJson(reader: JsonReader): FormDialogElementTextInput {
        var type: String? = null
        var id: String? = null
        var label: String? = null
        var isRequired: Boolean? = null
        var initialValue: String? = null
        // Bit 0 stands for type: set means absent and cleared means read. No other parameter has a
        // bit, because every other parameter is required.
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
                1 -> id = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> label = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("label", "label", reader)
                3 -> isRequired = this.booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isRequired", "isRequired", reader)
                4 -> initialValue = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("initialValue", "initialValue", reader)
            }
        }
        reader.endObject()
        // Example:
        // {"type":"textInput","id":"n","label":"Name","isRequired":true,"initialValue":""} gives
        // mask0 = -1 and 0xfffffffe = 0xfffffffe, so the direct call runs. Dropping "type" keeps
        // mask0 at -1, so the reflective call fills type with textInput.
        return if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            FormDialogElementTextInput(
                type = type as String,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader),
                isRequired = isRequired ?: throw Util.missingProperty("isRequired", "isRequired", reader),
                initialValue = initialValue ?: throw Util.missingProperty("initialValue", "initialValue",
                    reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?: FormDialogElementTextInput::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // Arguments follow the declared parameter order, then the mask, then null for the
            // DefaultConstructorMarker slot. This must match the getDeclaredConstructor signature
            // above, or newInstance fails.
            localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                label ?: throw Util.missingProperty("label", "label", reader),
                isRequired ?: throw Util.missingProperty("isRequired", "isRequired", reader),
                initialValue ?: throw Util.missingProperty("initialValue", "initialValue", reader),
                mask0,
                null
            )
        }
    }

    /**
     * type is always written, even when it came from the default, so re-reading this output always
     * takes the direct-constructor branch.
     */
    override fun toJson(writer: JsonWriter, value_: FormDialogElementTextInput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        this.stringAdapter.toJson(writer, value_.type)
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("label")
        this.stringAdapter.toJson(writer, value_.label)
        writer.name("isRequired")
        this.booleanAdapter.toJson(writer, value_.isRequired)
        writer.name("initialValue")
        this.stringAdapter.toJson(writer, value_.initialValue)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<FormDialogElementTextInput>? = null
}
