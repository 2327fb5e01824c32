/*
 * Dispatches FormDialogElement JSON to a concrete subclass by its type string, and back. fromJson
 * first reads the whole object into a map, takes type from it, then asks Moshi for the matching
 * subclass adapter and converts the map with fromJsonValue. toJson picks the adapter by runtime
 * class instead of by the type field.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.NoWhenBranchMatchedException as NoWhenBranchException

internal class FormDialogElementJsonAdapter(private val moshi: Moshi) : JsonAdapter<FormDialogElement>() {

    override fun fromJson(reader: JsonReader): FormDialogElement? {
        // Reading the whole value first lets type appear anywhere in the object; input that is not
        // an object is consumed and returns null.
        val obj = reader.readJsonValue() as? Map<String, Any> ?: return null
        // A missing or non-string type yields null, as does an unrecognised value in the when
        // below.
        val type = obj["type"] as? String ?: return null

        return when (type) {
            "textInput" -> {
                moshi.adapter(FormDialogElementTextInput::class.java).fromJsonValue(obj)
            }
            "warningText" -> {
                moshi.adapter(FormDialogElementWarningText::class.java).fromJsonValue(obj)
            }
            "radioInput" -> {
                moshi.adapter(FormDialogElementRadioInput::class.java).fromJsonValue(obj)
            }
            "infoText" -> {
                moshi.adapter(FormDialogElementInfoText::class.java).fromJsonValue(obj)
            }
            else -> null
        }
    }

    override fun toJson(writer: JsonWriter, element: FormDialogElement?) {
        when (element) {
            is FormDialogElementTextInput -> {
                moshi.adapter(FormDialogElementTextInput::class.java).toJson(writer, element)
            }
            is FormDialogElementInfoText -> {
                moshi.adapter(FormDialogElementInfoText::class.java).toJson(writer, element)
            }
            is FormDialogElementWarningText -> {
                moshi.adapter(FormDialogElementWarningText::class.java).toJson(writer, element)
            }
            is FormDialogElementRadioInput -> {
                moshi.adapter(FormDialogElementRadioInput::class.java).toJson(writer, element)
            }
            else -> if (element != null) {
                // A FormDialogElement subclass not listed above fails with
                // NoWhenBranchMatchedException.
                throw NoWhenBranchException()
            }
        }
    }
}
