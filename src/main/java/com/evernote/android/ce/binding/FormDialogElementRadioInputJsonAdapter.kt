/*
 * Converts FormDialogElementRadioInput to and from JSON objects with the keys type, id, label and
 * options. fromJson reads each known key into a nullable local, skips unknown keys, and records in
 * a bit mask whether type was present, since type is the one parameter this adapter treats as
 * defaulted. If type was read, the primary constructor is called directly. Otherwise the adapter
 * calls Kotlin's synthetic defaults constructor through reflection, which lets the class fill in
 * type itself; that Constructor is cached in constructorRef after the first lookup.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDialogElementRadioInputJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogElementRadioInput>() {

    /**
     * The key order fixes the indexes that selectName returns below: type is 0, id 1, label 2 and
     * options 3. Reordering this list means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "label", "options")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),
        "type"
    )
    /**
     * GenericArrayTypeImpl describes Option[] so Moshi can build an array adapter from the element
     * adapter it resolves for Option.
     */
    private val arrayOfOptionAdapter: JsonAdapter<Array<FormDialogElementRadioInput.Option>> =
        moshi.adapter(Util.GenericArrayTypeImpl(FormDialogElementRadioInput.Option::class.java), emptySet(), "options")

    override fun toString() = "GeneratedJsonAdapter(FormDialogElementRadioInput)"

    override fun fromJson(reader: JsonReader): FormDialogElementRadioInput {
        var type: String? = null
        var id: String? = null
        var label: String? = null
        var options_: Array<FormDialogElementRadioInput.Option>? = null
        // Bit 0 set means type was absent. The mask starts as all ones (-1), and the bit is
        // cleared only once a non-null type has been read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value overwrites the earlier
            // one.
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
                3 -> options_ = this.arrayOfOptionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("options_", "options", reader)
            }
        }
        reader.endObject()
        // Example: input without type leaves mask0 at -1, which is not 0xfffffffe, so the
        // reflective branch runs with bit 0 still set. A missing id, label or options throws in
        // either branch, and only after the whole object has been consumed.
        return if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            FormDialogElementRadioInput(
                type = type as String,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader),
                options = options_ ?: throw Util.missingProperty("options_", "options", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?: FormDialogElementRadioInput::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Array<FormDialogElementRadioInput.Option>::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // The mask tells the synthetic constructor which parameters to replace with their
            // defaults, and null fills its trailing marker parameter.
            localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                label ?: throw Util.missingProperty("label", "label", reader),
                options_ ?: throw Util.missingProperty("options_", "options", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FormDialogElementRadioInput?) {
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
        writer.name("options")
        this.arrayOfOptionAdapter.toJson(writer, value_.options)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<FormDialogElementRadioInput>? = null
}
