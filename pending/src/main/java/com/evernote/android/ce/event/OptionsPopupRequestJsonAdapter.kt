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
   * A name's position here is its branch number in fromJson; reordering names requires renumbering
   * the branches.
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
   * Cached after the first lookup; concurrent callers at worst repeat the lookup and store the
   * same constructor.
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
    // A set bit n means parameter n still needs its default; only version (bit 5, 0x20) has one.
    var mask0 = -1
    reader.T0()
    while (reader.g()) {
      when (reader.H(options)) {
        -1 -> {
          reader.V()
          reader.w()
        }
        0 -> {
          // An explicit null throws here, separately from the absent-field check after the loop.
          correlationId = stringAdapter.fromJson(reader) ?: throw Util.m("correlationId",
              "correlationId", reader)
        }
        1 -> {
          bodyText = stringAdapter.fromJson(reader) ?: throw Util.m("bodyText", "bodyText", reader)
        }
        2 -> {
          options_ = arrayOfOptionsPopupOptionAdapter.fromJson(reader) ?: throw
              Util.m("options_", "options", reader)
        }
        3 -> {
          cancelText = stringAdapter.fromJson(reader) ?: throw Util.m("cancelText", "cancelText",
              reader)
        }
        4 -> {
          originationArea = dimensionsRectangleAdapter.fromJson(reader) ?: throw
              Util.m("originationArea", "originationArea", reader)
        }
        5 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.m("version", "version", reader)
          // Clears bit 5 to mark version as supplied: -1 and not 0x20 gives 0xffffffdf.
          mask0 = mask0 and 0x00000020.inv()
        }
      }
    }
    reader.r0()
    // Matches only when version was read, so no default is needed and the plain constructor is
    // called.
    if (mask0 == 0xffffffdf.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OptionsPopupRequest(
        correlationId = correlationId ?: throw Util.g("correlationId", "correlationId",
            reader),
        bodyText = bodyText ?: throw Util.g("bodyText", "bodyText", reader),
        options = options_ ?: throw Util.g("options_", "options", reader),
        cancelText = cancelText ?: throw Util.g("cancelText", "cancelText", reader),
        originationArea = originationArea ?: throw Util.g("originationArea",
            "originationArea", reader),
        version = version as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OptionsPopupRequest> =
          this.constructorRef ?: OptionsPopupRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java, Array<OptionsPopupOption>::class.java, String::class.java, DimensionsRectangle::class.java, String::class.java, Integer.TYPE, Util.c)
                      .also { this.constructorRef = it }
      // The synthetic constructor substitutes defaults for parameters whose mask bit is set, so
      // version may be null here and becomes "".
      return localConstructor.newInstance(
          correlationId ?: throw Util.g("correlationId", "correlationId", reader),
          bodyText ?: throw Util.g("bodyText", "bodyText", reader),
          options_ ?: throw Util.g("options_", "options", reader),
          cancelText ?: throw Util.g("cancelText", "cancelText", reader),
          originationArea ?: throw Util.g("originationArea", "originationArea", reader),
          version,
          mask0,
          /*DefaultConstructorMarker*/null)
    }
  }

  override fun toJson(writer: JsonWriter, request: OptionsPopupRequest?) {
    if (request == null) {
      // Null is rejected; callers that may pass null need the nullSafe() wrapper named in the
      // message.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.e()
    writer.x("correlationId")
    stringAdapter.toJson(writer, request.correlationId)
    writer.x("bodyText")
    stringAdapter.toJson(writer, request.bodyText)
    writer.x("options")
    arrayOfOptionsPopupOptionAdapter.toJson(writer, request.options)
    writer.x("cancelText")
    stringAdapter.toJson(writer, request.cancelText)
    writer.x("originationArea")
    dimensionsRectangleAdapter.toJson(writer, request.originationArea)
    // version is always written, even when it still holds its default.
    writer.x("version")
    stringAdapter.toJson(writer, request.version)
    writer.k()
  }

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("OptionsPopupRequest").append(')') }
}
