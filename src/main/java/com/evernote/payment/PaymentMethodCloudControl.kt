/*
 * Reads a scene's JSON payment configuration from ConfigManager and parses each array element into
 * a per-SKU entry. It hands that map, the WeChat master switch and a normalized legacy default to
 * PaymentMethodResolver. Parsing is lenient at two levels: a blank string, a non-array root or a
 * parse failure yields an empty map, while a bad element is logged and skipped and the rest still
 * load. The private readers throw on wrong types so the per-entry catch drops that entry, except
 * readDefaultPayment, which downgrades bad values to UNKNOWN instead.
 */
package com.evernote.payment

import app.config2.ConfigManager
import com.evernote.ui.new_tier.PaymentWay
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.util.Locale
import java.util.logging.Logger

object PaymentMethodCloudControl {
    private val LOGGER = Logger.getLogger(PaymentMethodCloudControl::class.java.name)

    @JvmStatic
    fun createSnapshot(
        scene: PaymentScene,
        legacyDefaultPayment: PaymentWay
    ): PaymentMethodResolver {
        val rawConfig = ConfigManager.getInstance()
            .getValue<String>(scene.configKey, "")
        val wechatMaster = ConfigManager.getInstance().getValue("showWeChatPay", false)
        LOGGER.info(
            "[PaymentMethodCloudControl] create snapshot scene=$scene configKey=${scene.configKey}" +
                " wechatMaster=$wechatMaster legacyDefault=$legacyDefaultPayment rawConfigLength=${rawConfig.length}"
        )
        val configs: Map<String, PaymentMethodConfigEntry> = if (rawConfig.isBlank()) {
            emptyMap()
        } else {
            try {
                val root = JsonParser().parse(rawConfig)
                if (root !is JsonArray) {
                    LOGGER.warning("Payment method config root must be a JSON array")
                    emptyMap<String, PaymentMethodConfigEntry>()
                } else {
                    // The map keeps the order of the config. A repeated skuCode overwrites the
                    // earlier entry's values but keeps its original position.
                    val entries = linkedMapOf<String, PaymentMethodConfigEntry>()
                    root.forEachIndexed { index, element ->
                        try {
                            require(element is JsonObject) { "entry is not a JSON object" }
                            // A missing, non-string or whitespace-only skuCode drops the entry.
                            // Surrounding spaces are trimmed, so " vip " is stored under "vip".
                            val skuCode = element.readString("skuCode")
                                ?.trim()
                                ?.takeIf { it.isNotEmpty() }
                                ?: throw IllegalArgumentException("skuCode is empty")
                            // Absent flags default to Alipay shown and WeChat hidden. For example,
                            // {"skuCode":"vip"} gives showAliPay=true, showWeChatPay=false and
                            // defaultPayment=null.
                            entries[skuCode] = PaymentMethodConfigEntry(
                                showAliPay = element.readBoolean("aliPayDisplay", true),
                                showWeChatPay = element.readBoolean("weChatDisplay", false),
                                defaultPayment = element.readDefaultPayment(skuCode)
                            )
                        } catch (e: Exception) {
                            LOGGER.warning("Ignoring invalid payment method config entry at index=$index: ${e.message}")
                        }
                    }
                    entries
                }
            } catch (e: Exception) {
                LOGGER.warning("Failed to parse payment method config: ${e.message}")
                emptyMap()
            }
        }

        LOGGER.info(
            "[PaymentMethodCloudControl] parsed entries count=${configs.size} entries=${
                configs.entries.joinToString(prefix = "[", postfix = "]") { (sku, config) ->
                    "$sku{aliPay=${config.showAliPay},wechat=${config.showWeChatPay},default=${config.defaultPayment}}"
                }
            }"
        )
        return PaymentMethodResolver(
            configs = configs,
            wechatMaster = wechatMaster,
            legacyDefaultPayment = legacyDefaultPayment.takeIf { it == PaymentWay.WX_PAY } ?: PaymentWay.ALI_PAY
        )
    }

    /**
     * An absent key returns the default. A present value that is not a JSON boolean, such as the
     * string "true" or null, throws and drops the whole entry.
     */
    private fun JsonObject.readBoolean(key: String, default: Boolean): Boolean {
        if (!has(key)) return default
        val primitive = get(key) as? JsonPrimitive
        if (primitive == null || !primitive.isBoolean) {
            throw IllegalArgumentException("$key must be a boolean")
        }
        return primitive.asBoolean
    }

    /**
     * A null result means the key was absent, and the resolver then uses the legacy default.
     * UNKNOWN means a value was present but invalid, and the resolver maps it to Alipay. Matching
     * ignores case, so "WeChat" gives WX_PAY.
     */
    private fun JsonObject.readDefaultPayment(skuCode: String): PaymentWay? {
        if (!has("defaultPayment")) return null
        val primitive = get("defaultPayment") as? JsonPrimitive
        if (primitive == null || !primitive.isString) {
            LOGGER.warning("Invalid defaultPayment type for sku=$skuCode; using Alipay-first fallback")
            return PaymentWay.UNKNOWN
        }
        val value = primitive.asString
        return when (value.lowercase(Locale.ROOT)) {
            "alipay" -> PaymentWay.ALI_PAY
            "wechat" -> PaymentWay.WX_PAY
            else -> {
                LOGGER.warning("Unknown defaultPayment=$value for sku=$skuCode; using Alipay-first fallback")
                PaymentWay.UNKNOWN
            }
        }
    }

    /**
     * An absent key returns null. A present non-string value throws so the entry is skipped.
     */
    private fun JsonObject.readString(key: String): String? {
        if (!has(key)) return null
        val primitive = get(key) as? JsonPrimitive
        if (primitive == null || !primitive.isString) {
            throw IllegalArgumentException("$key must be a string")
        }
        return primitive.asString
    }
}
