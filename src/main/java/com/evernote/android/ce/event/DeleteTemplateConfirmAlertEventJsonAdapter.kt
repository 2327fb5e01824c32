/*
 * Converts DeleteTemplateConfirmAlertEvent to and from JSON objects with Moshi. fromJson accepts
 * keys in any order by matching them against a fixed options table. A bit mask records whether
 * confirmType, the only field with a default, was seen. fromJson then calls either the plain
 * constructor or Kotlin's default-argument constructor, which it finds by reflection. toJson
 * writes all six keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class DeleteTemplateConfirmAlertEventJsonAdapter(moshi: Moshi) : JsonAdapter<DeleteTemplateConfirmAlertEvent>() {
    /**
     * selectName returns indexes 0 to 5 in this order, and those indexes drive the when branches
     * in fromJson. Renaming a JSON key means changing it here and in toJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "titleText", "bodyText", "confirmText", "confirmType", "cancelText")

    /**
     * One String adapter serves all five text fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "correlationId")

    private val confirmAlertTypeAdapter: JsonAdapter<ConfirmAlertType> = moshi.adapter(ConfirmAlertType::class.java, emptySet(), "confirmType")

    @Volatile
    private var constructorRef: Constructor<DeleteTemplateConfirmAlertEvent>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "DeleteTemplateConfirmAlertEvent" + ")"
    }

    override fun fromJson(reader: JsonReader): DeleteTemplateConfirmAlertEvent {
        reader.beginObject()
        // All bits set means every defaulted parameter still needs its default. Only bit 4, the
        // position of confirmType, is ever cleared.
        var mask = -1
        var correlationId: String? = null
        var titleText: String? = null
        var bodyText: String? = null
        var confirmText: String? = null
        var confirmType: ConfirmAlertType? = null
        var cancelText: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, so extra JSON fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required field throws here. A repeated key
                    // overwrites the earlier value.
                    correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId", "correlationId", reader)
                }
                1 -> {
                    titleText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleText", "titleText", reader)
                }
                2 -> {
                    bodyText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bodyText", "bodyText", reader)
                }
                3 -> {
                    confirmText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("confirmText", "confirmText", reader)
                }
                4 -> {
                    confirmType = confirmAlertTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("confirmType", "confirmType", reader)
                    // Clearing bit 4 marks the defaulted confirmType as present.
                    mask = mask and 16.inv()
                }
                5 -> {
                    cancelText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelText", "cancelText", reader)
                }
            }
        }
        reader.endObject()
        // -1 with bit 4 cleared (-1 and not 16) gives -17, which means confirmType was read and
        // the plain constructor can be used.
        if (mask == -17) {
            return DeleteTemplateConfirmAlertEvent.CREATOR.run { DeleteTemplateConfirmAlertEvent(
                correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
                titleText = titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
                bodyText = bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
                confirmText = confirmText ?: throw Util.missingProperty("confirmText", "confirmText", reader),
                confirmType = confirmType as ConfirmAlertType,
                cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader)
            )
            }
        } else {
            // When confirmType is absent the mask stays -1. The synthetic constructor, with its
            // trailing Int mask and marker parameters, then substitutes the declared default
            // NORMAL for the null argument.
            val localConstructor = this.constructorRef ?:  DeleteTemplateConfirmAlertEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, ConfirmAlertType::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The last two arguments are the mask and a null marker. A missing required field
            // still throws before the call.
            val localConstructor1 = localConstructor.newInstance(
                    correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
                    titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
                    bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
                    confirmText ?: throw Util.missingProperty("confirmText", "confirmText", reader),
                    confirmType,
                    cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
                    mask,
                    null)
            return localConstructor1
        }
    }

    /**
     * Null is rejected instead of written as JSON null. Wrapping the adapter with nullSafe handles
     * nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: DeleteTemplateConfirmAlertEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // confirmType is written even when it equals the default, so the output always has six
        // keys.
        writer.apply {
            beginObject()
            name("correlationId")
            stringAdapter.toJson(this, value_.correlationId)
            name("titleText")
            stringAdapter.toJson(this, value_.titleText)
            name("bodyText")
            stringAdapter.toJson(this, value_.bodyText)
            name("confirmText")
            stringAdapter.toJson(this, value_.confirmText)
            name("confirmType")
            confirmAlertTypeAdapter.toJson(this, value_.confirmType)
            name("cancelText")
            stringAdapter.toJson(this, value_.cancelText)
            endObject()
        }
    }
}
