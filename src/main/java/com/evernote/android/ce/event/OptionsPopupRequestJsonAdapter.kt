/*
 * Converts OptionsPopupRequest to and from JSON with Moshi, using adapters for strings, the
 * options array and the rectangle that are fetched once from Moshi at construction. Reading walks
 * the object once, collects each known field into a nullable local and records in a bitmask which
 * defaulted parameters were supplied. It then calls the constructor directly, or calls the
 * mask-taking constructor reflectively when version is absent so that its default applies. Writing
 * emits all six fields in a fixed order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.DimensionsRectangle
import com.evernote.android.ce.binding.OptionsPopupOption
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionsPopupRequestJsonAdapter(moshi: Moshi) : JsonAdapter<OptionsPopupRequest>() {
  /**
   * These are the names matched by selectName; their positions 0 to 5 are the indices that the
   * when branches test.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId",
      "bodyText", "options", "cancelText", "originationArea", "version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "correlationId")

  private val arrayOfOptionsPopupOptionAdapter: JsonAdapter<Array<OptionsPopupOption>> =
      moshi.adapter(Util.GenericArrayTypeImpl(OptionsPopupOption::class.java), emptySet(), "options")

  private val dimensionsRectangleAdapter: JsonAdapter<DimensionsRectangle> =
      moshi.adapter(DimensionsRectangle::class.java, emptySet(), "originationArea")

  /**
   * Caches the reflective constructor; Volatile lets other threads see the cached value, and a
   * race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<OptionsPopupRequest>? = null

  override fun fromJson(reader: JsonReader): OptionsPopupRequest {
    var correlationId: String? = null
    var bodyText: String? = null
    var options_: Array<OptionsPopupOption>? = null
    var cancelText: String? = null
    var originationArea: DimensionsRectangle? = null
    var version: String? = null
    // All bits set means every defaulted parameter is still missing; bit 5 (0x20) stands for
    // version, the sixth parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for names not in the list, and those names are skipped together with
      // their values.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a required field throws at once, while a missing field is
          // detected only after the loop.
          correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId",
              "correlationId", reader)
        }
        1 -> {
          bodyText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bodyText", "bodyText", reader)
        }
        2 -> {
          options_ = arrayOfOptionsPopupOptionAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("options_", "options", reader)
        }
        3 -> {
          cancelText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelText", "cancelText",
              reader)
        }
        4 -> {
          originationArea = dimensionsRectangleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("originationArea", "originationArea", reader)
        }
        5 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
          // Bit 5 is cleared only after version gets a non-null value, so the cast below never
          // sees null.
          mask0 = mask0 and 0x00000020.inv()
        }
      }
    }
    reader.endObject()
    // Example: with version present, clearing 0x20 from -1 gives 0xffffffdf (-33), so the direct
    // path runs; without version the mask stays -1 and the reflective path runs.
    if (mask0 == 0xffffffdf.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OptionsPopupRequest(
        correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId",
            reader),
        bodyText = bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
        options = options_ ?: throw Util.missingProperty("options_", "options", reader),
        cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
        originationArea = originationArea ?: throw Util.missingProperty("originationArea",
            "originationArea", reader),
        version = version as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OptionsPopupRequest> =
          this.constructorRef ?: OptionsPopupRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java, Array<OptionsPopupOption>::class.java, String::class.java, DimensionsRectangle::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                      .also { this.constructorRef = it }
      // The constructor replaces each parameter whose bit is set in mask0 with its default, so a
      // version passed as null becomes the declared default; the final marker argument is needed
      // only to match the signature.
      return localConstructor.newInstance(
          correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
          bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
          options_ ?: throw Util.missingProperty("options_", "options", reader),
          cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
          originationArea ?: throw Util.missingProperty("originationArea", "originationArea", reader),
          version,
          mask0,
          /*DefaultConstructorMarker*/null)
    }
  }

  override fun toJson(writer: JsonWriter, request: OptionsPopupRequest?) {
    // A null request is rejected rather than written as JSON null.
    if (request == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, request.correlationId)
    writer.name("bodyText")
    stringAdapter.toJson(writer, request.bodyText)
    writer.name("options")
    arrayOfOptionsPopupOptionAdapter.toJson(writer, request.options)
    writer.name("cancelText")
    stringAdapter.toJson(writer, request.cancelText)
    writer.name("originationArea")
    dimensionsRectangleAdapter.toJson(writer, request.originationArea)
    writer.name("version")
    stringAdapter.toJson(writer, request.version)
    writer.endObject()
  }

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("OptionsPopupRequest").append(')') }
}
