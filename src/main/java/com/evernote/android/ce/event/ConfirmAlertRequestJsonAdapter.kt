/*
 * Converts ConfirmAlertRequest to and from a JSON object with six keys. fromJson collects each key
 * into a nullable local and rejects an explicit null at once. After the object closes it rejects
 * absent keys, except confirmType, which may be left out. A bitmask records whether confirmType
 * was read: if it was, the plain constructor runs; if not, a cached reflective constructor applies
 * the NORMAL default. toJson always writes all six keys in declaration order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConfirmAlertRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ConfirmAlertRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "titleText",
      "bodyText", "confirmText", "confirmType", "cancelText")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
      "correlationId")

  private val confirmAlertTypeAdapter: JsonAdapter<ConfirmAlertType> =
      moshi.adapter<ConfirmAlertType>(ConfirmAlertType::class.java, emptySet(), "confirmType")

  @Volatile
  private var constructorRef: Constructor<ConfirmAlertRequest>? = null

  override fun fromJson(reader: JsonReader): ConfirmAlertRequest {
    var correlationId: String? = null
    var titleText: String? = null
    var bodyText: String? = null
    var confirmText: String? = null
    var confirmType: ConfirmAlertType? = null
    var cancelText: String? = null
    // Each set bit marks a parameter that should take its default; starting at -1 marks all of
    // them, and only bit 4 (0x10, the fifth parameter, confirmType) is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          correlationId = stringAdapter.fromJson(reader)
          // An explicit JSON null fails here with unexpectedNull, while an absent key is caught
          // later by missingProperty.
          if (correlationId == null) {
            throw Util.unexpectedNull("correlationId", "correlationId", reader)
          }
        }
        1 -> {
          titleText = stringAdapter.fromJson(reader)
          if (titleText == null) {
            throw Util.unexpectedNull("titleText", "titleText", reader)
          }
        }
        2 -> {
          bodyText = stringAdapter.fromJson(reader)
          if (bodyText == null) {
            throw Util.unexpectedNull("bodyText", "bodyText", reader)
          }
        }
        3 -> {
          confirmText = stringAdapter.fromJson(reader)
          if (confirmText == null) {
            throw Util.unexpectedNull("confirmText", "confirmText", reader)
          }
        }
        4 -> {
          confirmType = confirmAlertTypeAdapter.fromJson(reader)
          if (confirmType == null) {
            throw Util.unexpectedNull("confirmType", "confirmType", reader)
          }
          // Clearing bit 4 turns -1 (0xFFFFFFFF) into 0xFFFFFFEF, which is -17 as an Int.
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          cancelText = stringAdapter.fromJson(reader)
          if (cancelText == null) {
            throw Util.unexpectedNull("cancelText", "cancelText", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only after case 4 ran, and case 4 throws on null, so the cast of confirmType
    // below never meets null.
    if (mask0 == 0xffffffef.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return ConfirmAlertRequest(
          correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
          titleText = titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
          bodyText = bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
          confirmText = confirmText ?: throw Util.missingProperty("confirmText", "confirmText", reader),
          confirmType = confirmType as ConfirmAlertType,
          cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader)
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<ConfirmAlertRequest> = this.constructorRef ?:
        ConfirmAlertRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, ConfirmAlertType::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // mask0 still has bit 4 set here, so the constructor substitutes ConfirmAlertType.NORMAL for
    // the null confirmType; the trailing null fills the DefaultConstructorMarker slot.
    return localConstructor.newInstance(   correlationId ?: throw Util.missingProperty("correlationId",
        "correlationId", reader),
        titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
        bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
        confirmText ?: throw Util.missingProperty("confirmText", "confirmText", reader),
        confirmType,
        cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: ConfirmAlertRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all six keys, including confirmType, so output read back by fromJson takes the
    // direct-constructor path.
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, value.correlationId)
    writer.name("titleText")
    stringAdapter.toJson(writer, value.titleText)
    writer.name("bodyText")
    stringAdapter.toJson(writer, value.bodyText)
    writer.name("confirmText")
    stringAdapter.toJson(writer, value.confirmText)
    writer.name("confirmType")
    confirmAlertTypeAdapter.toJson(writer, value.confirmType)
    writer.name("cancelText")
    stringAdapter.toJson(writer, value.cancelText)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ConfirmAlertRequest)"
}
