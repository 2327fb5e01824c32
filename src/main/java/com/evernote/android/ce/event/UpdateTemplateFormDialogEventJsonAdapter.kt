/*
 * Reads and writes UpdateTemplateFormDialogEvent as a JSON object whose keys match the property
 * names. While walking the object, reading fills one nullable local per property and ignores
 * unknown keys. Only after the closing brace does it check that every property was seen, and then
 * it builds the event. One string adapter serves all six string properties, and element decoding
 * goes to the adapter Moshi supplies for FormDialogElement arrays. Writing always emits all eight
 * keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateTemplateFormDialogEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateTemplateFormDialogEvent>() {
    /**
     * The order of these names sets the indices that the when in fromJson switches on: isModal is
     * 0 and version is 7. Adding or reordering names means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isModal",
            "titleText", "titleIcon", "formElements", "submitText", "cancelText",
            "correlationId", "version")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType!!,
            emptySet(), "isModal")

    /**
     * Shared by titleText, titleIcon, submitText, cancelText, correlationId and version. A JSON
     * null read through it reaches the unexpectedNull checks below.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java,
            emptySet(), "titleText")

    /**
     * GenericArrayTypeImpl describes the type FormDialogElement[]. Moshi therefore resolves an
     * array adapter that hands each element to the adapter for FormDialogElement.
     */
    private val arrayOfFormDialogElementAdapter: JsonAdapter<Array<FormDialogElement>> =
            moshi.adapter(Util.GenericArrayTypeImpl(FormDialogElement::class.java),
            emptySet(), "formElements")

    override fun fromJson(reader: JsonReader): UpdateTemplateFormDialogEvent {
        // Each local stays null until its key is read. The checks after endObject rely on this to
        // detect a missing property.
        var isModal: Boolean? = null
        var titleText: String? = null
        var titleIcon: String? = null
        var formElements: Array<FormDialogElement>? = null
        var submitText: String? = null
        var cancelText: String? = null
        var correlationId: String? = null
        var version: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // If a key appears more than once, the later value overwrites the earlier one, so
                // the last occurrence wins.
                0 -> {
                    isModal = booleanAdapter.fromJson(reader)
                    // A key that is present with a null value fails here with unexpectedNull. This
                    // is a separate error from missingProperty, which is raised after the loop
                    // when the key is absent.
                    if (isModal == null) {
                        throw Util.unexpectedNull("isModal", "isModal", reader)
                    }
                }
                1 -> {
                    titleText = stringAdapter.fromJson(reader)
                    if (titleText == null) {
                        throw Util.unexpectedNull("titleText", "titleText", reader)
                    }
                }
                2 -> {
                    titleIcon = stringAdapter.fromJson(reader)
                    if (titleIcon == null) {
                        throw Util.unexpectedNull("titleIcon", "titleIcon",
                                reader)
                    }
                }
                3 -> {
                    // An empty JSON array yields an empty, non-null array and is accepted. Any
                    // element error is raised by the element adapter.
                    formElements = arrayOfFormDialogElementAdapter.fromJson(reader)
                    if (formElements == null) {
                        throw Util.unexpectedNull("formElements", "formElements", reader)
                    }
                }
                4 -> {
                    submitText = stringAdapter.fromJson(reader)
                    if (submitText == null) {
                        throw Util.unexpectedNull("submitText", "submitText", reader)
                    }
                }
                5 -> {
                    cancelText = stringAdapter.fromJson(reader)
                    if (cancelText == null) {
                        throw Util.unexpectedNull("cancelText", "cancelText", reader)
                    }
                }
                6 -> {
                    correlationId = stringAdapter.fromJson(reader)
                    if (correlationId == null) {
                        throw Util.unexpectedNull("correlationId", "correlationId", reader)
                    }
                }
                7 -> {
                    version = stringAdapter.fromJson(reader)
                    if (version == null) {
                        throw Util.unexpectedNull("version", "version", reader)
                    }
                }
            }
        }
        reader.endObject()
        // The checks run in declaration order, so only the first absent property is reported. For
        // example, {"titleText":"a"} fails naming isModal even though six other keys are also
        // missing.
        if (isModal == null) {
            throw Util.missingProperty("isModal", "isModal", reader)
        }
        if (titleText == null) {
            throw Util.missingProperty("titleText", "titleText", reader)
        }
        if (titleIcon == null) {
            throw Util.missingProperty("titleIcon", "titleIcon", reader)
        }
        if (formElements == null) {
            throw Util.missingProperty("formElements", "formElements", reader)
        }
        if (submitText == null) {
            throw Util.missingProperty("submitText", "submitText", reader)
        }
        if (cancelText == null) {
            throw Util.missingProperty("cancelText", "cancelText", reader)
        }
        if (correlationId == null) {
            throw Util.missingProperty("correlationId", "correlationId", reader)
        }
        if (version == null) {
            throw Util.missingProperty("version", "version", reader)
        }
        // The checks above smart-cast every local to non-null, so the constructor receives plain
        // values.
        return UpdateTemplateFormDialogEvent(
                isModal = isModal,
                titleText = titleText,
                titleIcon = titleIcon,
                formElements = formElements,
                submitText = submitText,
                cancelText = cancelText,
                correlationId = correlationId,
                version = version
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdateTemplateFormDialogEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all eight keys in the same order as options. No key is ever skipped, because
        // every property is non-null.
        writer.beginObject()
        writer.name("isModal")
        booleanAdapter.toJson(writer, value.isModal)
        writer.name("titleText")
        stringAdapter.toJson(writer, value.titleText)
        writer.name("titleIcon")
        stringAdapter.toJson(writer, value.titleIcon)
        writer.name("formElements")
        arrayOfFormDialogElementAdapter.toJson(writer, value.formElements)
        writer.name("submitText")
        stringAdapter.toJson(writer, value.submitText)
        writer.name("cancelText")
        stringAdapter.toJson(writer, value.cancelText)
        writer.name("correlationId")
        stringAdapter.toJson(writer, value.correlationId)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UpdateTemplateFormDialogEvent)"
}
