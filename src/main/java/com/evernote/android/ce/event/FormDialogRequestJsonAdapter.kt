/*
 * Reads and writes FormDialogRequest as a JSON object through Moshi. fromJson accepts the eight
 * names in any order and stores each in a nullable local. It builds the request only after
 * endObject, so every property is required, and either a JSON null or an absent key throws. toJson
 * writes all eight in a fixed order and hands formElements to an array adapter for
 * FormDialogElement. The options indexes must stay aligned with the when branches.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormDialogRequestJsonAdapter(
        moshi: Moshi
) : JsonAdapter<FormDialogRequest>() {

    /**
     * The index in this list is what selectName returns; e.g. "formElements" maps to 3, matching
     * branch 3 below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isModal", "titleText", "titleIcon",
            "formElements", "submitText", "cancelText", "correlationId", "version")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "isModal")

    /**
     * One String adapter serves all six string properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "titleText")

    /**
     * GenericArrayTypeImpl describes FormDialogElement[], so Moshi returns an adapter that reads a
     * JSON array into Array<FormDialogElement>.
     */
    private val arrayOfFormDialogElementAdapter: JsonAdapter<Array<FormDialogElement>> = moshi.adapter(Util.GenericArrayTypeImpl(FormDialogElement::class.java), emptySet(),
            "formElements")

    override fun fromJson(reader: JsonReader): FormDialogRequest {
        reader.beginObject()
        var isModal: Boolean? = null
        var titleText: String? = null
        var titleIcon: String? = null
        var formElements: Array<FormDialogElement>? = null
        var submitText: String? = null
        var cancelText: String? = null
        var correlationId: String? = null
        var version: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised names and their values are skipped, so extra JSON fields don't
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                // Each branch rejects an explicit JSON null at once with unexpectedNull, naming
                // the property in the error; a repeated key overwrites the earlier value.
                0 -> isModal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isModal",
                        "isModal", reader)
                1 -> titleText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleText",
                        "titleText", reader)
                2 -> titleIcon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleIcon",
                        "titleIcon", reader)
                3 -> formElements = arrayOfFormDialogElementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("formElements",
                        "formElements", reader)
                4 -> submitText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("submitText",
                        "submitText", reader)
                5 -> cancelText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelText",
                        "cancelText", reader)
                6 -> correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId",
                        "correlationId", reader)
                7 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                        "version", reader)
            }
        }
        reader.endObject()
        // Any property still null here never appeared in the object; the first missing one, in
        // constructor order, throws missingProperty.
        return FormDialogRequest(
                isModal ?: throw Util.missingProperty("isModal", "isModal", reader),
                titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
                titleIcon ?: throw Util.missingProperty("titleIcon", "titleIcon", reader),
                formElements ?: throw Util.missingProperty("formElements", "formElements", reader),
                submitText ?: throw Util.missingProperty("submitText", "submitText", reader),
                cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
                correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
                version ?: throw Util.missingProperty("version", "version", reader))
    }

    override fun toJson(writer: JsonWriter, value_: FormDialogRequest?) {
        if (value_ == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Properties are written in declaration order; the reader does not depend on this order
        // because it matches by name.
        writer.beginObject()
        writer.name("isModal")
        booleanAdapter.toJson(writer, value_.isModal)
        writer.name("titleText")
        stringAdapter.toJson(writer, value_.titleText)
        writer.name("titleIcon")
        stringAdapter.toJson(writer, value_.titleIcon)
        writer.name("formElements")
        // The array adapter writes formElements as a JSON array, passing each element through
        // FormDialogElement's own adapter.
        arrayOfFormDialogElementAdapter.toJson(writer, value_.formElements)
        writer.name("submitText")
        stringAdapter.toJson(writer, value_.submitText)
        writer.name("cancelText")
        stringAdapter.toJson(writer, value_.cancelText)
        writer.name("correlationId")
        stringAdapter.toJson(writer, value_.correlationId)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FormDialogRequest)"
    }
}
