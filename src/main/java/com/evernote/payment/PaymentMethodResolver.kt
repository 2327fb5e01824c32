/*
 * Turns a SKU into a PaymentMethodPolicy using the map built by PaymentMethodCloudControl. A null,
 * blank or unconfigured SKU gets Alipay only, with Alipay as the default. For a configured SKU,
 * WeChat is gated by the master switch, at least one channel is forced on, and the default always
 * names a channel that is shown.
 */
package com.evernote.payment

import com.evernote.ui.new_tier.PaymentWay
import java.util.logging.Logger

class PaymentMethodResolver(
    private val configs: Map<String, PaymentMethodConfigEntry>,
    private val wechatMaster: Boolean,
    private val legacyDefaultPayment: PaymentWay
) {
    companion object {
        private val LOGGER = Logger.getLogger(PaymentMethodResolver::class.java.name)
    }
    fun resolve(sku: String?): PaymentMethodPolicy {
        val config = sku?.takeIf { it.isNotBlank() }?.let(configs::get)
            ?: run {
                val fallback = PaymentMethodPolicy(
                    showAliPay = true,
                    showWeChatPay = false,
                    defaultPayment = PaymentWay.ALI_PAY
                )
                LOGGER.info(
                    "[PaymentMethodCloudControl] resolve sku=$sku configured=false wechatMaster=$wechatMaster result=$fallback"
                )
                return fallback
            }

        var showAli = config.showAliPay
        // WeChat shows only when both the master switch and the entry allow it.
        var showWeChat = wechatMaster && config.showWeChatPay
        // When both flags are off, Alipay is forced on so the policy never shows zero channels.
        if (!showAli && !showWeChat) {
            LOGGER.warning("Payment method config has no available channel; falling back to Alipay for sku=$sku")
            showAli = true
        }

        // A null default falls back to the legacy default, which is already ALI_PAY or WX_PAY.
        // UNKNOWN or any other value becomes ALI_PAY.
        val configuredPayment = when (config.defaultPayment) {
            null -> legacyDefaultPayment
            PaymentWay.ALI_PAY, PaymentWay.WX_PAY -> config.defaultPayment
            else -> PaymentWay.ALI_PAY
        }
        // A default whose channel is hidden falls to a shown one. For example, if WX_PAY is
        // configured but the master switch is off, showAli is true and the result is ALI_PAY. If
        // ALI_PAY is configured with only WeChat shown, the result is WX_PAY.
        val defaultPayment = when {
            configuredPayment == PaymentWay.ALI_PAY && showAli -> PaymentWay.ALI_PAY
            configuredPayment == PaymentWay.WX_PAY && showWeChat -> PaymentWay.WX_PAY
            showAli -> PaymentWay.ALI_PAY
            else -> PaymentWay.WX_PAY
        }
        val result = PaymentMethodPolicy(
            showAliPay = showAli,
            showWeChatPay = showWeChat,
            defaultPayment = defaultPayment
        )
        LOGGER.info(
            "[PaymentMethodCloudControl] resolve sku=$sku configured=true configuredAliPay=${config.showAliPay}" +
                " configuredWeChat=${config.showWeChatPay} configuredDefault=${config.defaultPayment}" +
                " wechatMaster=$wechatMaster legacyDefault=$legacyDefaultPayment result=$result"
        )
        return result
    }
}
