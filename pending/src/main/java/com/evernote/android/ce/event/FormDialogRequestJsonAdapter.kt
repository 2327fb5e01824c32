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
     * This order sets the indexes matched in fromJson's when branches; keep both in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isModal", "titleText", "titleIcon",
            "formElements", "submitText", "cancelText", "correlationId", "version")

    /**
     * Non-null Boolean: isModal has no null or default value in the request.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "isModal")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "titleText")

    /**
     * Reads formElements as a JSON array of FormDialogElement, using the adapter moshi provides
     * for that element type.
     */
    private val arrayOfFormDialogElementAdapter: JsonAdapter<Array<FormDialogElement>> = moshi.adapter(Util.GenericArrayTypeImpl(FormDialogElement::class.java), emptySet(),
            "formElements")

    override fun fromJson(reader: JsonReader): FormDialogRequest {
        reader.T0()
        var isModal: Boolean? = null
        var titleText: String? = null
        var titleIcon: String? = null
        var formElements: Array<FormDialogElement>? = null
        var submitText: String? = null
        var cancelText: String? = null
        var correlationId: String? = null
        var version: String? = null
        while (reader.g()) {
            when (reader.H(options)) {
                -1 -> {
                    // Index -1 is a name not in options; it sets no field.
                    reader.V()
                    reader.w()
                }
                // Every field is required, so an explicit JSON null throws as soon as it is read.
                0 -> isModal = booleanAdapter.fromJson(reader) ?: throw Util.m("isModal",
                        "isModal", reader)
                1 -> titleText = stringAdapter.fromJson(reader) ?: throw Util.m("titleText",
                        "titleText", reader)
                2 -> titleIcon = stringAdapter.fromJson(reader) ?: throw Util.m("titleIcon",
                        "titleIcon", reader)
                3 -> formElements = arrayOfFormDialogElementAdapter.fromJson(reader) ?: throw Util.m("formElements",
                        "formElements", reader)
                4 -> submitText = stringAdapter.fromJson(reader) ?: throw Util.m("submitText",
                        "submitText", reader)
                5 -> cancelText = stringAdapter.fromJson(reader) ?: throw Util.m("cancelText",
                        "cancelText", reader)
                6 -> correlationId = stringAdapter.fromJson(reader) ?: throw Util.m("correlationId",
                        "correlationId", reader)
                7 -> version = stringAdapter.fromJson(reader) ?: throw Util.m("version",
                        "version", reader)
            }
        }
        reader.r0()
        // A key that never appeared leaves its local null, and that throws here, because no field
        // has a default.
        return FormDialogRequest(
                isModal ?: throw Util.g("isModal", "isModal", reader),
                titleText ?: throw Util.g("titleText", "titleText", reader),
                titleIcon ?: throw Util.g("titleIcon", "titleIcon", reader),
                formElements ?: throw Util.g("formElements", "formElements", reader),
                submitText ?: throw Util.g("submitText", "submitText", reader),
                cancelText ?: throw Util.g("cancelText", "cancelText", reader),
                correlationId ?: throw Util.g("correlationId", "correlationId", reader),
                version ?: throw Util.g("version", "version", reader))
    }

    /**
     * Null input throws; wrap this adapter with nullSafe() to write a null request.
     */
    override fun toJson(writer: JsonWriter, value_: FormDialogRequest?) {
        if (value_ == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written in options order, so the output always carries all eight keys.
        writer.e()
        writer.x("isModal")
        booleanAdapter.toJson(writer, value_.isModal)
        writer.x("titleText")
        stringAdapter.toJson(writer, value_.titleText)
        writer.x("titleIcon")
        stringAdapter.toJson(writer, value_.titleIcon)
        writer.x("formElements")
        arrayOfFormDialogElementAdapter.toJson(writer, value_.formElements)
        writer.x("submitText")
        stringAdapter.toJson(writer, value_.submitText)
        writer.x("cancelText")
        stringAdapter.toJson(writer, value_.cancelText)
        writer.x("correlationId")
        stringAdapter.toJson(writer, value_.correlationId)
        writer.x("version")
        stringAdapter.toJson(writer, value_.version)
        writer.k()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FormDialogRequest)"
    }
}
