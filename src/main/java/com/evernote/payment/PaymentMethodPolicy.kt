/*
 * Holds the final channels to show plus a default. resolvePayment keeps the current choice only
 * when the flag is set and that channel is shown; otherwise it returns the default.
 */
package com.evernote.payment

import com.evernote.ui.new_tier.PaymentWay

data class PaymentMethodPolicy(
    val showAliPay: Boolean,
    val showWeChatPay: Boolean,
    val defaultPayment: PaymentWay
) {
    /**
     * 解析当前支付方式
     */
    fun resolvePayment(currentPayment: PaymentWay, wxDisableWithoutSdk: Boolean): PaymentWay = when {
        !wxDisableWithoutSdk -> defaultPayment
        currentPayment == PaymentWay.ALI_PAY && showAliPay -> PaymentWay.ALI_PAY
        currentPayment == PaymentWay.WX_PAY && showWeChatPay -> PaymentWay.WX_PAY
        else -> defaultPayment
    }
}
