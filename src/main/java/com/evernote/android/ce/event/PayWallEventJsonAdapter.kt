/*
 * Converts PayWallEvent to and from a flat JSON object whose eleven keys match the property names.
 * fromJson collects each key into a local nullable variable, skips unknown keys and builds the
 * event only after the closing brace. Because of that, the two required keys are checked at the
 * end regardless of where they appear. Each adapter serves every field of its type and
 * nullability, and toJson writes the keys in declaration order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PayWallEventJsonAdapter(moshi: Moshi) : JsonAdapter<PayWallEvent>() {
    /**
     * selectName returns a name's index in this list, so the order must match the when branches in
     * fromJson: templateId is 0 and title is 10.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("templateId", "purchaseUrl", "purchaseType", "offer", "serviceLevel", "price", "formattedUnit", "unit", "from",
        "productCode", "title")

    /**
     * Moshi uses the last argument only when reporting a failed lookup, so naming the first field
     * does not tie the adapter to it.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "templateId")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "purchaseUrl")

    /**
     * javaObjectType requests the boxed Integer adapter, which accepts JSON null, unlike the
     * primitive int adapter above.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "purchaseType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "productCode")

    override fun fromJson(reader: JsonReader): PayWallEvent {
        // All locals start null; for the required fields, null means the key has not been seen,
        // which is checked after the loop.
        var templateId: Int? = null
        var purchaseUrl: String? = null
        var purchaseType: Int? = null
        var offer: String? = null
        var serviceLevel: String? = null
        var price: Int? = null
        var formattedUnit: String? = null
        var unit: String? = null
        var from: String? = null
        var productCode: String? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for templateId is rejected here, while an absent key is caught later
                // by missingProperty.
                0 -> templateId = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("templateId", "templateId", reader)
                // For nullable fields, an explicit JSON null and a missing key both leave null,
                // and a repeated key overwrites the earlier value.
                1 -> purchaseUrl = nullableStringAdapter.fromJson(reader)
                2 -> purchaseType = nullableIntAdapter.fromJson(reader)
                3 -> offer = nullableStringAdapter.fromJson(reader)
                4 -> serviceLevel = nullableStringAdapter.fromJson(reader)
                5 -> price = nullableIntAdapter.fromJson(reader)
                6 -> formattedUnit = nullableStringAdapter.fromJson(reader)
                7 -> unit = nullableStringAdapter.fromJson(reader)
                8 -> from = nullableStringAdapter.fromJson(reader)
                9 -> productCode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("productCode", "productCode", reader)
                10 -> title = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // {"templateId":3,"productCode":"x"} succeeds with every nullable field null. Omitting
        // productCode throws only after the whole object has been consumed.
        return PayWallEvent(
            templateId = templateId ?: throw Util.missingProperty("templateId", "templateId", reader),
            purchaseUrl = purchaseUrl,
            purchaseType = purchaseType,
            offer = offer,
            serviceLevel = serviceLevel,
            price = price,
            formattedUnit = formattedUnit,
            unit = unit,
            from = from,
            productCode = productCode ?: throw Util.missingProperty("productCode", "productCode", reader),
            title = title
        )
    }

    override fun toJson(writer: JsonWriter, value: PayWallEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every name is written even when its value is null; whether those pairs appear in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("templateId")
        intAdapter.toJson(writer, value.templateId)
        writer.name("purchaseUrl")
        nullableStringAdapter.toJson(writer, value.purchaseUrl)
        writer.name("purchaseType")
        nullableIntAdapter.toJson(writer, value.purchaseType)
        writer.name("offer")
        nullableStringAdapter.toJson(writer, value.offer)
        writer.name("serviceLevel")
        nullableStringAdapter.toJson(writer, value.serviceLevel)
        writer.name("price")
        nullableIntAdapter.toJson(writer, value.price)
        writer.name("formattedUnit")
        nullableStringAdapter.toJson(writer, value.formattedUnit)
        writer.name("unit")
        nullableStringAdapter.toJson(writer, value.unit)
        writer.name("from")
        nullableStringAdapter.toJson(writer, value.from)
        writer.name("productCode")
        stringAdapter.toJson(writer, value.productCode)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.endObject()
    }

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("PayWallEvent").append(')') }
}
